/*
 * Lazily created singleton that moves a stage counter from 0 to 4, one step per call to c while
 * b_2.a().f() is true; messages handled by class b also call c. The steps run in order: stage 1
 * fills e and calls m.a with the handler, 2 falls straight through to 3, 3 starts a k task on the
 * realip address, and 4 cancels that task and passes a string from e to the context. a(Context)
 * must come first, because the steps read the stored context.
 */
package com.xiaomi.b.c;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.b.a_2;
import com.xiaomi.b.b_2;

import java.util.ArrayList;
import java.util.HashMap;

public class n
{
  private static String a;
  private static n i;
  private g c;
  private h f;
  k g;
  private Context h;
  Object b = new Object();
  int stage = 0;
  d e = new d();
  Handler j_2 = new b(this);
  
  /**
   * The first call creates the instance, and a Handler along with it, so the calling thread needs
   * a Looper.
   */
  public static n a()
  {
    if (i == null) {
      i = new n();
    }
    return i;
  }
  
  /**
   * Example: map {x:"1", y:"2"} with j.c giving x and j.b giving y stores x and "1" in e, drops y,
   * passes ["1"] to e.a and advances; if no entries remain, stage stays put.
   */
  void a(HashMap map)
  {
    if (map != null)
    {
      String s = j.c(this.h);
      if ((this.e != null) && (s != null))
      {
        this.e.g(s);
        if (map.containsKey(s)) {
          this.e.h((String)map.get(s));
        }
      }
      String s1 = j.b(this.h);
      if ((s1 != null) && (map.containsKey(s1))) {
        map.remove(s1);
      }
      if ((this.e != null) && (map.size() > 0))
      {
        this.e.a(new ArrayList(map.values()));
        c();
      }
    }
  }
  
  private void e()
  {
    m.a(this.h, this.j_2, 0);
  }
  
  private void f()
  {
    String s = j.d(this.h);
    String s1 = j.a(this.h, 2);
    String s2 = j.a(this.h, 1);
    if ((s != null) && (s1 != null) && (s2 != null) && (this.e != null)) {
      // e is filled only when all three strings and e are non-null; otherwise e keeps its earlier
      // values. Class f is named in full: the bare name f is the field.
      this.e.a(Build.MODEL).b(com.xiaomi.b.a.d.b()).c(s).f(s1).e(s2).a(com.xiaomi.b.c.f.a()).b(com.xiaomi.b.c.f.b());
    }
  }
  
  private void g()
  {
    c();
  }
  
  private void h()
  {
    if ((this.stage == 4) && (this.e != null))
    {
      // The stored context must implement a_2, or this cast fails.
      String s = this.e.a().a().toString();
      ((a_2)this.h).a(s);
    }
  }
  
  private void i()
  {
    this.g = new k(this);
    a = b_2.a().e();
    // new StringBuffer throws on a null base, so b_2.a().e() must return a value here.
    String s = new StringBuffer(a).append("/api/v2/realip").toString();
    this.g.execute(new String[] { s });
  }
  
  public void a(Context context)
  {
    this.h = context;
    this.f = new h(this);
    this.c = new g(context);
    this.c.b();
    this.c.a(this.f);
  }
  
  public void b()
  {
    if (this.c != null)
    {
      this.c.c();
      this.c.d();
      this.c = null;
    }
    this.f = null;
  }
  
  // Advances stage by one step.
  void c()
  {
    if (b_2.a().f())
    {
      switch (this.stage)
      {
      case 0: 
        this.stage = 1;
        f();
        if (this.e != null) {
          e();
        }
        break;
      case 1: 
        this.stage = 2;
        g();
        break;
      case 2: 
        this.stage = 3;
        i();
        break;
      case 3: 
        this.stage = 4;
        this.g.cancel(true);
        this.g = null;
        h();
        break;
      default: 
        break;
      }
    }
  }
  
  public void d()
  {
    if (this.c != null) {
      this.c.a();
    }
  }
}

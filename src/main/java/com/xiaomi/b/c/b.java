package com.xiaomi.b.c;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * Every message is handled while holding the owner's b lock.
 */
class b
  extends Handler
{
  final n a;
  
  b(n owner)
  {
    this.a = owner;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    synchronized (this.a.b)
    {
      switch (message.what)
      {
      case 0: 
        // Message 0 carries a HashMap.
        HashMap map = (HashMap)message.obj;
        this.a.a(map);
        break;
      case 1: 
        // Resets the stage to 0 and cancels any running g. c() then moves straight to stage 1,
        // restarting the sequence.
        this.a.d_3 = 0;
        if (this.a.g != null) {
          this.a.g.cancel(true);
        }
        this.a.c();
        break;
      case 3: 
        // c() still runs when obj is null.
        if (message.obj != null)
        {
          String obj = (String)message.obj;
          if (this.a.e != null) {
            this.a.e.d(obj);
          }
        }
        this.a.c();
        break;
      default: 
        break;
      }
    }
  }
}

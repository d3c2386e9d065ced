/*
 * Handler on the thread that built its owner n; messages are applied to the owner under the
 * owner's lock field b, and codes other than 0, 1 and 3 are ignored.
 */
package com.xiaomi.b.c;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class b
  extends Handler
{
  final n owner;
  
  b(n owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    synchronized (this.owner.b)
    {
      switch (message.what)
      {
      case 0: 
        HashMap map = (HashMap)message.obj;
        this.owner.a(map);
        break;
      case 1: 
        // Resetting stage to 0 before calling c makes c run its stage 0 step again.
        this.owner.stage = 0;
        if (this.owner.g != null) {
          this.owner.g.cancel(true);
        }
        this.owner.c();
        break;
      case 3: 
        if (message.obj != null)
        {
          String obj = (String)message.obj;
          if (this.owner.e != null) {
            this.owner.e.d(obj);
          }
        }
        this.owner.c();
        break;
      default: 
        break;
      }
    }
  }
}

/*
 * Scale animations around a view's centre, each lasting 200 ms. b shrinks a view away; a grows it
 * from nothing and can signal a_2 when finished. a never changes visibility, so the caller must
 * make the view visible. Below API 12 nothing animates: b hides at once and a only calls the
 * listener.
 */
package ru.pelraro.android.mytarget.core.utils;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public final class b
{
  /**
   * Shrinks the view to its centre over 200 ms, then sets it GONE. Below API 12 it is hidden
   * at once.
   */
  public static void b(final View view)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      // Pivoting RELATIVE_TO_SELF at 0.5/0.5 scales about the view's own centre.
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      scaleAnimation.setDuration(200L);
      scaleAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        public final void onAnimationEnd(Animation animation)
        {
          view.setVisibility(View.GONE);
        }
        
        public final void onAnimationRepeat(Animation animation) {}
        
        public final void onAnimationStart(Animation animation) {}
      });
      // setAnimation does not start anything by itself. The animation begins when the view is next
      // drawn, and only then is onAnimationEnd reached to set GONE.
      view.setAnimation(scaleAnimation);
      return;
    }
    view.setVisibility(View.GONE);
  }
  
  public static void a(View view)
  {
    a(view, null);
  }
  
  public static void a(View view, final a_2 listener)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      scaleAnimation.setDuration(200L);
      // Without a listener no callback is attached; the view simply scales up.
      if (listener != null) {
        scaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          public final void onAnimationEnd(Animation animation)
          {
            listener.a();
          }
          
          public final void onAnimationRepeat(Animation animation) {}
          
          public final void onAnimationStart(Animation animation) {}
        });
      }
      view.setAnimation(scaleAnimation);
      return;
    }
    // Without animation the listener fires at once, on the calling thread, so callers get the
    // completion signal on both paths.
    if (listener != null) {
      listener.a();
    }
  }
  
  /**
   * Completion callback for a. It is called after the grow animation ends, or immediately when no
   * animation runs.
   */
  public static abstract interface a_2
  {
    public abstract void a();
  }
}

package ru.pelraro.android.mytarget.core.utils;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public final class b
{
  /**
   * Shrinks the view to its centre over 200 ms, then sets it GONE (8). Below API 12 it is hidden
   * at once.
   */
  public static void b(final View paramView)
  {
    if (Build.VERSION.SDK_INT >= 12)
    {
      // Pivot type 1 is RELATIVE_TO_SELF, so 0.5/0.5 scales about the view's own centre.
      ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
      localScaleAnimation.setDuration(200L);
      localScaleAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        public final void onAnimationEnd(Animation paramAnonymousAnimation)
        {
          paramView.setVisibility(8);
        }
        
        public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}
        
        public final void onAnimationStart(Animation paramAnonymousAnimation) {}
      });
      paramView.setAnimation(localScaleAnimation);
      return;
    }
    paramView.setVisibility(8);
  }
  
  /**
   * Same as a(view, null), with no end callback.
   */
  public static void a(View paramView)
  {
    a(paramView, null);
  }
  
  /**
   * Grows the view from its centre over 200 ms. A non-null listener runs when the animation ends.
   * Below API 12 nothing animates and the listener runs immediately.
   */
  public static void a(View paramView, final a_2 paramAnimationListener)
  {
    if (Build.VERSION.SDK_INT >= 12)
    {
      ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
      localScaleAnimation.setDuration(200L);
      if (paramAnimationListener != null) {
        localScaleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          public final void onAnimationEnd(Animation paramAnonymousAnimation)
          {
            paramAnimationListener.a();
          }
          
          public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}
          
          public final void onAnimationStart(Animation paramAnonymousAnimation) {}
        });
      }
      paramView.setAnimation(localScaleAnimation);
      return;
    }
    if (paramAnimationListener != null) {
      paramAnimationListener.a();
    }
  }
  
  public static abstract interface a_2
  {
    public abstract void a();
  }
}

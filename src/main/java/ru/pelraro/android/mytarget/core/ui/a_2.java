package ru.pelraro.android.mytarget.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ru.pelraro.android.mytarget.core.engines.b;
import ru.pelraro.android.mytarget.core.facades.g;
import ru.pelraro.android.mytarget.core.ui.views.AdTitle;

/**
 * Full-window dialog: an optional title bar on top of a vertical layout, which is then handed to
 * ru.pelraro.android.mytarget.core.factories.a_2.
 */
public final class a_2 extends Dialog implements b.a_2
{
  private b b;
  private g a;
  
  public a_2(g ad, boolean fullscreen, Context context)
  {
    super(context);
    a = ad;
    // FEATURE_NO_TITLE must be requested before any content is set, which is why it happens in the
    // constructor.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (fullscreen) {
      // FLAG_FULLSCREEN hides the status bar.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
  
  protected final void onCreate(Bundle savedInstanceState)
  {
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    if ((a instanceof ru.pelraro.android.mytarget.nativeads.a_2))
    {
      ru.pelraro.android.mytarget.nativeads.a_2 nativeAd = (ru.pelraro.android.mytarget.nativeads.a_2)a;
      AdTitle title = new AdTitle(getContext());
      title.setLabel(nativeAd.b());
      title.setCloseClickListener(this);
      // 52 dp converted to pixels. At density 2.0 this is 104; the cast truncates any fraction.
      int titleHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getContext().getResources().getDisplayMetrics());
      title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
      title.setStripeColor(nativeAd.d());
      title.setMainColor(nativeAd.c());
      title.setTitleColor(nativeAd.e());
      // The title is added before the factory call, so later children of this vertical layout sit
      // below it.
      layout.addView(title);
    }
    b = ru.pelraro.android.mytarget.core.factories.a_2.a(a, layout, getContext());
    setContentView(layout);
    // The window fills the screen instead of wrapping its content.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    b.a(this);
    super.onCreate(savedInstanceState);
  }
  
  /**
   * Only a true argument closes the dialog; false keeps it open.
   */
  public final void onClick(boolean close)
  {
    if (close) {
      dismiss();
    }
  }
  
  public final void onCloseClick()
  {
    dismiss();
  }
}

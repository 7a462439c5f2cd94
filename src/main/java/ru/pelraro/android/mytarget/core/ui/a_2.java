package ru.pelraro.android.mytarget.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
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
  
  public a_2(g paramAdInternal, boolean paramBoolean, Context paramContext)
  {
    super(paramContext);
    a = paramAdInternal;
    // Feature 1 is FEATURE_NO_TITLE. It must be requested before any content is set, which is why
    // it happens in the constructor.
    requestWindowFeature(1);
    if (paramBoolean) {
      // 1024 is FLAG_FULLSCREEN, which hides the status bar.
      getWindow().setFlags(1024, 1024);
    }
  }
  
  protected final void onCreate(Bundle paramBundle)
  {
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    LinearLayout localLinearLayout = new LinearLayout(getContext());
    localLinearLayout.setOrientation(1);
    if ((a instanceof ru.pelraro.android.mytarget.nativeads.a_2))
    {
      ru.pelraro.android.mytarget.nativeads.a_2 localAd = (ru.pelraro.android.mytarget.nativeads.a_2)a;
      AdTitle localAdTitle = new AdTitle(getContext());
      localAdTitle.setLabel(localAd.b());
      localAdTitle.setCloseClickListener(this);
      // 52 dp converted to pixels. At density 2.0 this is 104; the cast truncates any fraction.
      int i = (int)TypedValue.applyDimension(1, 52.0F, getContext().getResources().getDisplayMetrics());
      localAdTitle.setLayoutParams(new ViewGroup.LayoutParams(-1, i));
      localAdTitle.setStripeColor(localAd.d());
      localAdTitle.setMainColor(localAd.c());
      localAdTitle.setTitleColor(localAd.e());
      // The title is added before the factory call, so later children of this vertical layout sit
      // below it.
      localLinearLayout.addView(localAdTitle);
    }
    b = ru.pelraro.android.mytarget.core.factories.a_2.a(a, localLinearLayout, getContext());
    setContentView(localLinearLayout);
    // Both -1 values are MATCH_PARENT, so the window fills the screen instead of wrapping its
    // content.
    getWindow().setLayout(-1, -1);
    b.a(this);
    super.onCreate(paramBundle);
  }
  
  /**
   * Only a true argument closes the dialog; false keeps it open.
   */
  public final void onClick(boolean paramBoolean)
  {
    if (paramBoolean) {
      dismiss();
    }
  }
  
  public final void onCloseClick()
  {
    dismiss();
  }
}

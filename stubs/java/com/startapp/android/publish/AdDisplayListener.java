/*
 * Stand-in for the StartApp SDK's AdDisplayListener: told when a shown ad appears, is clicked, is hidden
 * again, or when a show displays nothing.
 */
package com.startapp.android.publish;

public interface AdDisplayListener {

    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}

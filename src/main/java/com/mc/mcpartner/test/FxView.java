/*
 * Marks the view type FxPresenter drives; it adds nothing to BaseView.
 */
package com.mc.mcpartner.test;

public interface FxView extends BaseView {
    
}

/*
 * Marks the view type NotifyPresenter drives; it adds nothing to BaseView.
 */
package com.mc.mcpartner.test;

public interface NotifyView extends BaseView {
    
}

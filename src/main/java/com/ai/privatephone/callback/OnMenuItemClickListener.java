/*
 * Receives the drawer row index after CustomDrawerAdapter subtracts its offset.
 */
package com.ai.privatephone.callback;

public interface OnMenuItemClickListener {
    void onItemClick(int position);
}

/*
 * Sets up a shared toolbar for one screen. It finds the toolbar inside the given root view and
 * caches its divider, title, search field and seven image buttons. It then shows or hides those
 * views according to an action bar type. The constructor runs the lookups and applies the type
 * once; later changes to the type or to the cached views take effect only when setActionbarView is
 * called again. The getters hand the cached views to the screen so it can attach listeners or
 * change the title.
 */
package com.ai.privatephone.actionbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.privatephone.Constants;
import com.ai.privatephone.R;

public class AiPrivatePhoneActionbar {
    /**
     * Cached child views of the toolbar. Each stays null if the toolbar layout lacks the matching
     * id, and setActionbarView then throws a NullPointerException when it reaches that view.
     */
    private ImageButton actionbar_back_btn,actionbar_menu_btn,actionbar_filter_btn,actionbar_search_btn,actionbar_navigation_btn,actionbar_option_btn,actionbar_edit_btn;
    private EditText actionbar_editText_search;
    private TextView actionbar_title;
    private Activity activity;
    private View view_divider;
    private Toolbar toolbar;
    /**
     * Selects which child views setActionbarView makes visible. A null value makes its switch
     * throw a NullPointerException.
     */
    private Constants.ACTION_BAR_TYPE actionBarType;

    /**
     * rootView must contain a view with id toolbar. The toolbar is looked up before init runs
     * because init searches only inside that toolbar.
     */
    public AiPrivatePhoneActionbar(Activity activity, View rootView , Constants.ACTION_BAR_TYPE actionBarType){
        this.activity = activity;
        this.actionBarType = actionBarType;
        toolbar = rootView.findViewById(R.id.toolbar);
        init();
    }

    public Constants.ACTION_BAR_TYPE getActionBarType() {
        return actionBarType;
    }

    /**
     * Only stores the new type. Call setActionbarView afterwards to apply it to the views.
     */
    public void setActionBarType(Constants.ACTION_BAR_TYPE actionBarType) {
        this.actionBarType = actionBarType;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Replaces the toolbar reference without repeating the lookups, so the cached child views
     * still belong to the previous toolbar.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Every lookup must finish before setActionbarView runs, since that method dereferences every
     * cached view.
     */
    private void init(){
        view_divider = toolbar.findViewById(R.id.view_divider);
        actionbar_title = toolbar.findViewById(R.id.actionbar_title);
        actionbar_back_btn = toolbar.findViewById(R.id.actionbar_back_btn);
        actionbar_menu_btn = toolbar.findViewById(R.id.actionbar_menu_btn);
        actionbar_filter_btn = toolbar.findViewById(R.id.actionbar_filter_btn);
        actionbar_search_btn = toolbar.findViewById(R.id.actionbar_search_btn);
        actionbar_navigation_btn = toolbar.findViewById(R.id.actionbar_navigation_btn);
        actionbar_option_btn = toolbar.findViewById(R.id.actionbar_option_btn);
        actionbar_editText_search = toolbar.findViewById(R.id.actionbar_editText_search);
        actionbar_edit_btn = toolbar.findViewById(R.id.actionbar_edit_btn);
        setActionbarView();
    }

    public ImageButton getActionbar_back_btn() {
        return actionbar_back_btn;
    }

    public void setActionbar_back_btn(ImageButton actionbar_back_btn) {
        this.actionbar_back_btn = actionbar_back_btn;
    }

    public View getView_divider() {
        return view_divider;
    }

    public void setView_divider(View view_divider) {
        this.view_divider = view_divider;
    }

    public ImageButton getActionbar_menu_btn() {
        return actionbar_menu_btn;
    }

    public void setActionbar_menu_btn(ImageButton actionbar_menu_btn) {
        this.actionbar_menu_btn = actionbar_menu_btn;
    }

    public ImageButton getActionbar_filter_btn() {
        return actionbar_filter_btn;
    }

    public void setActionbar_filter_btn(ImageButton actionbar_filter_btn) {
        this.actionbar_filter_btn = actionbar_filter_btn;
    }

    public ImageButton getActionbar_search_btn() {
        return actionbar_search_btn;
    }

    public void setActionbar_search_btn(ImageButton actionbar_search_btn) {
        this.actionbar_search_btn = actionbar_search_btn;
    }

    public ImageButton getActionbar_navigation_btn() {
        return actionbar_navigation_btn;
    }

    public void setActionbar_navigation_btn(ImageButton actionbar_navigation_btn) {
        this.actionbar_navigation_btn = actionbar_navigation_btn;
    }

    public ImageButton getActionbar_option_btn() {
        return actionbar_option_btn;
    }

    public void setActionbar_option_btn(ImageButton actionbar_option_btn) {
        this.actionbar_option_btn = actionbar_option_btn;
    }

    public ImageButton getActionbar_edit_btn() {
        return actionbar_edit_btn;
    }

    public void setActionbar_edit_btn(ImageButton actionbar_edit_btn) {
        this.actionbar_edit_btn = actionbar_edit_btn;
    }

    public TextView getActionbarTitle() {
        return actionbar_title;
    }

    public void setActionbarTitle(TextView actionbar_title) {
        this.actionbar_title = actionbar_title;
    }

    public EditText getActionbar_editText_search() {
        return actionbar_editText_search;
    }

    public void setActionbar_editText_search(EditText actionbar_editText_search) {
        this.actionbar_editText_search = actionbar_editText_search;
    }

    /**
     * Applies actionBarType by setting each cached view to VISIBLE or GONE. Unlike INVISIBLE, GONE
     * also gives up the view's layout space. A type other than HOME or SEARCH matches no case and
     * leaves the visibilities as they were.
     */
    public void setActionbarView() {

        switch (actionBarType) {
            // Home shows the title, the menu button and the search button. All other views are
            // hidden, including the search text field.
            case HOME:
                view_divider.setVisibility(View.GONE);
                actionbar_title.setVisibility(View.VISIBLE);
                actionbar_back_btn.setVisibility(View.GONE);
                actionbar_menu_btn.setVisibility(View.VISIBLE);
                actionbar_filter_btn.setVisibility(View.GONE);
                actionbar_search_btn.setVisibility(View.VISIBLE);
                actionbar_navigation_btn.setVisibility(View.GONE);
                actionbar_option_btn.setVisibility(View.GONE);
                actionbar_edit_btn.setVisibility(View.GONE);
                actionbar_editText_search.setVisibility(View.GONE);
                break;
            // Search shows only the title and the back button. The search button and the search
            // text field both stay hidden in this state.
            case SEARCH:
                view_divider.setVisibility(View.GONE);
                actionbar_title.setVisibility(View.VISIBLE);
                actionbar_back_btn.setVisibility(View.VISIBLE);
                actionbar_menu_btn.setVisibility(View.GONE);
                actionbar_filter_btn.setVisibility(View.GONE);
                actionbar_search_btn.setVisibility(View.GONE);
                actionbar_navigation_btn.setVisibility(View.GONE);
                actionbar_option_btn.setVisibility(View.GONE);
                actionbar_edit_btn.setVisibility(View.GONE);
                actionbar_editText_search.setVisibility(View.GONE);
                break;
        }
    }
}

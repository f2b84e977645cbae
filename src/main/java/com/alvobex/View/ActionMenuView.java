/*
 * Shows a bar of five customizable shortcuts taken from a Menu, each slot inflated from a layout
 * with an icon and a title. setMenu loads the five chosen items from shared preferences by title,
 * falling back to fixed defaults, and maps them to menu ids. refreshViews then binds each slot to
 * its MenuItem through the view tag. A tap forwards that item to the click listener, while a long
 * press opens a dialog to swap the slot for another navigation entry, which also runs the chosen
 * item and saves the layout. setMenu must run before any refresh, since refreshViews reads menu.
 */
package com.alvobex.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionMenuView extends LinearLayout {
    public Menu menu;
    /**
     * Menu item ids shown in the bar, one per slot from left to right; the length of five matches
     * the five preference keys read and written below.
     */
    int[] menuItemIds = new int[5];
    /**
     * Id drawn in the focus colour; it stays zero until setSelectedItemId is called.
     */
    private int selectedItemId;
    MenuItem.OnMenuItemClickListener onMenuItemClickListener;

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setMenu(Menu menu) {
        this.menu = menu;

        // Preferences store titles rather than ids, so getIdForTitle turns each one back into a
        // menu id. A missing key yields the default title given here.
        SharedPreferences sp = getContext().getSharedPreferences("ActionMenuView", 0);
        this.menuItemIds[0] = getIdForTitle(sp.getString("default_action_menu_item_1", getContext().getString(R.string.action_navi_my_position)));
        this.menuItemIds[1] = getIdForTitle(sp.getString("default_action_menu_item_2", getContext().getString(R.string.action_navi_strategy_market)));
        this.menuItemIds[2] = getIdForTitle(sp.getString("default_action_menu_item_3", getContext().getString(R.string.action_navi_strategy_suggestion)));
        this.menuItemIds[3] = getIdForTitle(sp.getString("default_action_menu_item_4", getContext().getString(R.string.action_navi_my_watch)));
        this.menuItemIds[4] = getIdForTitle(sp.getString("default_action_menu_item_5", getContext().getString(R.string.action_navi_social_chat)));

        refreshViews();
    }

    final void refreshViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Slots are inflated only while fewer than five children exist, so repeated refreshes
        // reuse the same views and just rebind them.
        while (getChildCount()<menuItemIds.length) {
            View v = inflater.inflate(R.layout.action_menu_item, this, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (onMenuItemClickListener != null) {
                        // The tag set in the binding loop below holds this slot's MenuItem, so the
                        // listener gets whatever item the slot shows at click time.
                        onMenuItemClickListener.onMenuItemClick((MenuItem) view.getTag());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it.
                    showSelectionDialog((MenuItem) view.getTag());
                    return true;
                }
            });
            addView(v);
        }

        for(int i=0; i<getChildCount(); i++) {
            View actionMenuItemView = getChildAt(i);
            // Slot i shows menuItemIds[i]. Storing the MenuItem as the tag lets the click handlers
            // above read it later.
            MenuItem childMenuItem = menu.findItem(menuItemIds[i]);
            actionMenuItemView.setTag(childMenuItem);
            ImageView imageView = (ImageView) actionMenuItemView.findViewById(R.id.icon);
            TextView textView = (TextView) actionMenuItemView.findViewById(R.id.title);

            // Unselected slots show the plain icon with gray text, and the selected slot tints
            // both icon and text with the focus colour. setColorFilter(null) clears a tint left
            // over from an earlier selection, since slot views are reused.
            if(childMenuItem.getItemId() != selectedItemId) {
                imageView.setImageDrawable(childMenuItem.getIcon());
                imageView.setColorFilter(null);
                textView.setText(childMenuItem.getTitle());
                textView.setTextColor(getResources().getColor(R.color.tb_gray));
            } else {
                imageView.setImageDrawable(childMenuItem.getIcon());
                imageView.setColorFilter(getResources().getColor(R.color.colorFocus));
                textView.setText(childMenuItem.getTitle());
                textView.setTextColor(getResources().getColor(R.color.colorFocus));
            }
        }
    }

    public final void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public final void showSelectionDialog(final MenuItem origin) {
        // Ids and titles come from two parallel resource arrays, so entry i of each must describe
        // the same destination. recycle releases each TypedArray once it has been read.
        TypedArray allActionMenuIds = getResources().obtainTypedArray(R.array.navigation_menu_ids);
        final int[] ids = new int[allActionMenuIds.length()];
        for(int i = 0; i<allActionMenuIds.length(); i++) {
            ids[i] = allActionMenuIds.getResourceId(i, 0);
        }
        allActionMenuIds.recycle();

        TypedArray allActionMenuTitles = getResources().obtainTypedArray(R.array.navigation_menu_titles);
        CharSequence[] items = new CharSequence[allActionMenuTitles.length()];
        for(int i = 0; i<allActionMenuTitles.length(); i++) {
            items[i] = getContext().getString(allActionMenuTitles.getResourceId(i,0));
        }
        allActionMenuTitles.recycle();

        // A LinkedHashMap keeps the resource order for the dialog and allows entries to be removed
        // by id.
        Map<Integer,Object> map = new LinkedHashMap<>();

        for(int i=0;i<ids.length;i++) {
            // The ask-guru entry is offered only when the current user is a guru.
            if(!items[i].equals(getContext().getString(R.string.action_navi_ask_guru_who_ask)) || TBApplication.getCurrentUser().isGuru) {
                map.put(ids[i], items[i]);
            }
        }

        // Hide items already placed in the bar, except the one being replaced
        for(int i : menuItemIds) {
            // The origin stays in the list so it can be shown as the current choice. Example: the
            // bar holds A,B,C,D,E and the user long-presses C. The list keeps C and every entry
            // not already in the bar, and drops A, B, D and E.
            if(i!=origin.getItemId()) {
                map.remove(i);
            }
        }

        // keySet and values of the same LinkedHashMap iterate in one order, so adjIds[k] and
        // adjItems[k] name the same entry.
        final Integer[] adjIds = map.keySet().toArray(new Integer[map.size()]);
        final CharSequence[] adjItems = map.values().toArray(new CharSequence[map.size()]);
        // This is the origin's position in the filtered list, used to preselect it. When the
        // origin is absent the index is -1, and no choice is checked.
        final int selectedIndex = indexOfItem(origin, adjIds);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_select_action_menu_dialog);
        builder.setSingleChoiceItems(adjItems, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The slot holding the old item gets the picked id. Example: slots are A,B,C,D,E,
                // the user long-presses C, adjIds is F,C,G and selectedIndex is 1. Tapping index 0
                // puts F in slot 2. Picking the origin again leaves the slots unchanged but still
                // runs its action.
                int targetId = adjIds[i];
                for(int j=0;j<menuItemIds.length;j++) {
                    if(menuItemIds[j]==adjIds[selectedIndex]) {
                        menuItemIds[j] = adjIds[i];
                        break;
                    }
                }
                // Runs the picked item's action with no flags, so choosing a replacement also
                // navigates to it.
                menu.performIdentifierAction(targetId,0);

                // All five slots are written back as titles, the form setMenu reads; apply saves
                // them without blocking the click.
                getContext().getSharedPreferences("ActionMenuView", 0).edit()
                        .putString("default_action_menu_item_1", getTitleForId(menuItemIds[0]))
                        .putString("default_action_menu_item_2", getTitleForId(menuItemIds[1]))
                        .putString("default_action_menu_item_3", getTitleForId(menuItemIds[2]))
                        .putString("default_action_menu_item_4", getTitleForId(menuItemIds[3]))
                        .putString("default_action_menu_item_5", getTitleForId(menuItemIds[4]))
                        .apply();

                // Rebinds the existing slot views to the updated ids.
                refreshViews();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Linear search comparing each boxed id with the item's int id. The comparison unboxes, so
     * values rather than object identity are compared. Returns the first match, or -1.
     */
    private static int indexOfItem(MenuItem item, Integer[] array) {
        int index = -1;
        for(int i =0; i<array.length; i++) {
            if(array[i] == item.getItemId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Maps a stored title back to its menu id by comparing it against each localized title string.
     * Any title that matches none of them yields the my-position id.
     */
    private int getIdForTitle(String title) {
        int menuItemId = R.id.action_navi_my_position;
        if(title.equals(getContext().getString(R.string.action_navi_my_position))) {
            menuItemId =R.id.action_navi_my_position;
        } else if(title.equals(getContext().getString(R.string.action_navi_my_setting))) {
            menuItemId = R.id.action_navi_my_setting;
        } else if(title.equals(getContext().getString(R.string.action_navi_my_watch))) {
            menuItemId = R.id.action_navi_my_watch;
        } else if(title.equals(getContext().getString(R.string.action_navi_strategy_suggestion))) {
            menuItemId = R.id.action_navi_strategy_suggestion;
        } else if(title.equals(getContext().getString(R.string.action_navi_strategy_market))) {
            menuItemId = R.id.action_navi_strategy_market;
        } else if(title.equals(getContext().getString(R.string.action_navi_social_contact))) {
            menuItemId = R.id.action_navi_social_contact;
        } else if(title.equals(getContext().getString(R.string.action_navi_social_chat))) {
            menuItemId = R.id.action_navi_social_chat;
        } else if(title.equals(getContext().getString(R.string.action_navi_social_circle))) {
            menuItemId = R.id.action_navi_social_circle;
        } else if(title.equals(getContext().getString(R.string.action_navi_social_buzz))) {
            menuItemId = R.id.action_navi_social_buzz;
        }
        return menuItemId;
    }

    /**
     * Inverse of getIdForTitle for the nine ids both methods handle; any other id returns an empty
     * title.
     */
    final String getTitleForId(int id) {
        String title = "";
        switch (id) {
            case R.id.action_navi_my_position:
                title = getContext().getString(R.string.action_navi_my_position);
                break;
            case R.id.action_navi_my_setting:
                title = getContext().getString(R.string.action_navi_my_setting);
                break;
            case R.id.action_navi_my_watch:
                title = getContext().getString(R.string.action_navi_my_watch);
                break;
            case R.id.action_navi_strategy_suggestion:
                title = getContext().getString(R.string.action_navi_strategy_suggestion);
                break;
            case R.id.action_navi_strategy_market:
                title = getContext().getString(R.string.action_navi_strategy_market);
                break;
            case R.id.action_navi_social_chat:
                title = getContext().getString(R.string.action_navi_social_chat);
                break;
            case R.id.action_navi_social_buzz:
                title = getContext().getString(R.string.action_navi_social_buzz);
                break;
            case R.id.action_navi_social_circle:
                title = getContext().getString(R.string.action_navi_social_circle);
                break;
            case R.id.action_navi_social_contact:
                title = getContext().getString(R.string.action_navi_social_contact);
                break;
        }
        return title;
    }

    /**
     * Highlights the slot whose item has this id and redraws the bar; an id not in the bar leaves
     * every slot unhighlighted. setMenu must have run first.
     */
    public final void setSelectedItemId(int itemId) {
        selectedItemId = itemId;
        refreshViews();
    }
}

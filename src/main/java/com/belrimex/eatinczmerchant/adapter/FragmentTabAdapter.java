/*
 * Keeps one fragment per radio button in a single container and shows only the checked one. The
 * constructor shows the starting tab and checks its button before it attaches the listener, so
 * that first check does not go through onCheckedChanged. Each switch runs one transaction that
 * adds the chosen fragment the first time it is shown and hides the rest, so fragments are created
 * lazily and keep their state.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部 RadioGroup 切换 Fragment：显示选中的，隐藏其它的（hide/show 保留各页状态）
 * RadioGroup 的第 i 个子控件对应 fragments 的第 i 个
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private final List<Fragment> fragments;
    private final RadioGroup rgs;
    private final FragmentActivity fragmentActivity;
    private final int fragmentContentId;
    /**
     * Records which fragments this adapter has added, so a fragment is added only once even before
     * the manager reports it as added.
     */
    private final boolean[] added;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs, int index) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.added = new boolean[fragments.size()];
        showTab(index);
        // An index past the button count still shows its fragment but checks no button.
        if (index < rgs.getChildCount()) {
            rgs.check(rgs.getChildAt(index).getId());
        }
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only positions that have both a button and a fragment count; extra buttons do nothing.
        // For example, checking the third button (i = 2) shows fragment 2 and then tells the
        // listener index 2.
        for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                }
                break;
            }
        }
    }

    private void showTab(int idx) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == idx) {
                // Both checks prevent a second add: the flag covers a transaction that has not run
                // yet, and isAdded covers a fragment the manager already holds.
                if (!added[i] && !fragment.isAdded()) {
                    ft.add(fragmentContentId, fragment);
                    added[i] = true;
                }
                ft.show(fragment);
            } else if (added[i] || fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // Allows committing after the activity has saved its state, at the cost that the change
        // can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}

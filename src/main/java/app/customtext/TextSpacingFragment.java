/*
 * Provides the letter-spacing, opacity, layout-mode and alignment controls of the text sheet and
 * reports each change to the enclosing CustomTextSheet. Every handler looks up the parent fragment
 * on each event and does nothing if it is not a CustomTextSheet. Dragging either seek bar sends
 * notifyShow when the touch starts, float progress values while moving and notifyHide when the
 * touch ends. A button tap first restyles its group so that one button looks selected, then sends
 * the chosen mode or alignment. The parent can push its current values back into the controls
 * through setSeekProgress and the two update methods.
 */
package app.customtext;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.attrs.ViewIds;
import app.base.BaseFragment;
import app.helper.GradientUtils;
import app.util.DensityUtil;
import puzzle.widget.TextWidgetView;


import java.util.LinkedHashMap;
import java.util.Map;


public final class TextSpacingFragment extends BaseFragment {

    /**
     * Views found by findView, keyed by id; emptied in onDestroyView so views from a destroyed
     * layout are not handed back.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final TextSpacingCompanion Companion = new TextSpacingCompanion();

    /**
     * A cache hit returns at once. A miss searches the current root view and caches only non-null
     * results. Returns null before the layout exists or when the id is absent.
     */
    public View findView(int id) {
        Integer key = Integer.valueOf(id);
        View view = this.viewCache.get(key);
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView != null) {
            View result = rootView.findViewById(id);
            if (result != null) {
                this.viewCache.put(key, result);
                return result;
            }
        }

        return null;
    }

    @Override
    public void clearCache() {
        viewCache.clear();
    }

    public static final class TextSpacingCompanion {
        public TextSpacingCompanion() {
        }

        public final TextSpacingFragment create() {
            // Plain factory; no arguments or bundle are set.
            return new TextSpacingFragment();
        }
    }

    /**
     * 设置SeekBar进度
     */
    public final void setSeekProgress(float letterSpacing, float alpha) {
        // Both guards return silently: when the fragment is detached, or when either seek bar is
        // missing from the current layout. The values reach setProgress unchanged.
        if (!isAdded()) return;
        if (((IndicatorSeekBar) findView(ViewIds.seekBarSpacing)) == null) return;
        if (((IndicatorSeekBar) findView(ViewIds.seekBarAlpha)) == null) return;

        ((IndicatorSeekBar) findView(ViewIds.seekBarSpacing)).setProgress(letterSpacing);
        ((IndicatorSeekBar) findView(ViewIds.seekBarAlpha)).setProgress(alpha);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_spacing;
    }

    @Override
    public void initData() {
        ((IndicatorSeekBar) findView(ViewIds.seekBarSpacing)).setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifySpacingChanged(seekParams.progressFloat);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifyShow();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifyHide();
                }
            }
        });

        ((IndicatorSeekBar) findView(ViewIds.seekBarAlpha)).setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifyAlphaChanged(seekParams.progressFloat);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifyShow();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Object parent = getParentFragment();
                CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
                if (sheet != null) {
                    sheet.notifyHide();
                }
            }
        });

        ((TextView) findView(ViewIds.tvHorizontal)).setOnClickListener(view -> {
            // Horizontal maps to LayoutMode static and vertical maps to dynamic. The local
            // highlight changes even when there is no parent sheet to notify.
            updateDirectionSelection(TextWidgetView.LayoutMode.INSTANCE.getStatic());
            Object parent = getParentFragment();
            CustomTextSheet sheet = (parent instanceof CustomTextSheet) ? (CustomTextSheet) parent : null;
            if (sheet != null) {
                sheet.notifyStyleChanged(TextWidgetView.LayoutMode.INSTANCE.getStatic());
            }
        });

        ((TextView) findView(ViewIds.tvVertical)).setOnClickListener(view -> {
            updateDirectionSelection(TextWidgetView.LayoutMode.INSTANCE.getDynamic());
            CustomTextSheet sheet = (getParentFragment() instanceof CustomTextSheet)
                    ? (CustomTextSheet) getParentFragment() : null;
            if (sheet != null) {
                sheet.notifyStyleChanged(TextWidgetView.LayoutMode.INSTANCE.getDynamic());
            }
        });

        ((TextView) findView(ViewIds.tvLeft)).setOnClickListener(view -> {
            // The three alignment buttons follow the same order: restyle the group first, then
            // report left, center or right to the parent.
            updateAlignmentSelection(TextWidgetView.TextAlign.INSTANCE.getLeft());
            CustomTextSheet sheet = (getParentFragment() instanceof CustomTextSheet)
                    ? (CustomTextSheet) getParentFragment() : null;
            if (sheet != null) {
                sheet.notifyAlignChanged(TextWidgetView.TextAlign.INSTANCE.getLeft());
            }
        });

        ((TextView) findView(ViewIds.tvCenter)).setOnClickListener(view -> {
            updateAlignmentSelection(TextWidgetView.TextAlign.INSTANCE.getCenter());
            CustomTextSheet sheet = (getParentFragment() instanceof CustomTextSheet)
                    ? (CustomTextSheet) getParentFragment() : null;
            if (sheet != null) {
                sheet.notifyAlignChanged(TextWidgetView.TextAlign.INSTANCE.getCenter());
            }
        });

        ((TextView) findView(ViewIds.tvRight)).setOnClickListener(view -> {
            updateAlignmentSelection(TextWidgetView.TextAlign.INSTANCE.getRight());
            CustomTextSheet sheet = (getParentFragment() instanceof CustomTextSheet)
                    ? (CustomTextSheet) getParentFragment() : null;
            if (sheet != null) {
                sheet.notifyAlignChanged(TextWidgetView.TextAlign.INSTANCE.getRight());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops views of the destroyed layout, so findView looks up fresh
        // ones for a recreated layout.
        clearCache();
    }

    public final void updateAlignmentSelection(int buttonRole) {
        // Highlights the button for the given alignment and resets the other two. A value equal to
        // none of left, center or right changes nothing.
        if (!isAdded()) return;

        if (buttonRole == TextWidgetView.TextAlign.INSTANCE.getLeft()) {
            TextView tvLeft = (TextView) findView(ViewIds.tvLeft);
            highlightTextView(tvLeft);
            TextView tvCenter = (TextView) findView(ViewIds.tvCenter);
            resetTextView(tvCenter);
            TextView tvRight = (TextView) findView(ViewIds.tvRight);
            resetTextView(tvRight);
        } else if (buttonRole == TextWidgetView.TextAlign.INSTANCE.getCenter()) {
            TextView tvCenter = (TextView) findView(ViewIds.tvCenter);
            highlightTextView(tvCenter);
            TextView tvLeft = (TextView) findView(ViewIds.tvLeft);
            resetTextView(tvLeft);
            TextView tvRight = (TextView) findView(ViewIds.tvRight);
            resetTextView(tvRight);
        } else if (buttonRole == TextWidgetView.TextAlign.INSTANCE.getRight()) {
            TextView tvRight = (TextView) findView(ViewIds.tvRight);
            highlightTextView(tvRight);
            TextView tvCenter = (TextView) findView(ViewIds.tvCenter);
            resetTextView(tvCenter);
            TextView tvLeft = (TextView) findView(ViewIds.tvLeft);
            resetTextView(tvLeft);
        }
    }

    @Override
    public void initListeners() {
        // Startup defaults are horizontal and left. Only the buttons are styled here; the parent
        // sheet is not notified.
        updateDirectionSelection(TextWidgetView.LayoutMode.INSTANCE.getStatic());
        updateAlignmentSelection(TextWidgetView.TextAlign.INSTANCE.getLeft());
    }

    /**
     * 更新方向切换按钮选中状态
     */
    public final void updateDirectionSelection(int layoutMode) {
        if (!isAdded()) return;

        // Any value other than static counts as dynamic and selects the vertical button.
        if (layoutMode == TextWidgetView.LayoutMode.INSTANCE.getStatic()) {
            TextView tvH = (TextView) findView(ViewIds.tvHorizontal);
            highlightTextView(tvH);
            TextView tvV = (TextView) findView(ViewIds.tvVertical);
            resetTextView(tvV);
        } else {
            TextView tvV = (TextView) findView(ViewIds.tvVertical);
            highlightTextView(tvV);
            TextView tvH = (TextView) findView(ViewIds.tvHorizontal);
            resetTextView(tvH);
        }
    }

    public final void highlightTextView(TextView textView) {
        // The selected style is posted to the view's queue, so it is applied after the resets made
        // synchronously in the same update call. For example, updateAlignmentSelection(left)
        // resets center and right at once, and left is styled on a later pass of the main thread.
        textView.post(() -> applySelectedStyle(textView));
    }

    // Applies the selected style: rounded light background with a stroke and bold text
    public static final void applySelectedStyle(TextView textView) {
        // The fill has a 3dp corner radius. The 1dp stroke below uses the same color as the
        // selected text.
        GradientDrawable gradient = GradientUtils.INSTANCE.createRoundedDrawable(
                Color.parseColor("#FFE7DBFE"),
                DensityUtil.INSTANCE.dp(3));
        gradient.setStroke(DensityUtil.INSTANCE.dp(1), Color.parseColor("#FF936AE7"));
        textView.setBackground(gradient);
        // Fake bold is turned off because the bold typeface already supplies the weight;
        // resetTextView does the reverse, with fake bold on over the regular typeface.
        textView.getPaint().setFakeBoldText(false);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.parseColor("#FF936AE7"));
    }

    public final void resetTextView(TextView textView) {
        // Applied immediately, unlike highlightTextView: it removes the background drawable and
        // sets the unselected text color.
        textView.setBackground(null);
        textView.getPaint().setFakeBoldText(true);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setTextColor(Color.parseColor("#FF989898"));
    }
}

/*
 * Stand-in for RecyclerView-FlexibleDivider's HorizontalDividerItemDecoration: draws the given
 * drawable (at its intrinsic height, at least 1px) below every row but the last, inset by the left
 * and right margins (pixels), and leaves that much room between the rows.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable drawable;
    private final int leftMargin;
    private final int rightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        drawable = builder.drawable;
        leftMargin = builder.leftMargin;
        rightMargin = builder.rightMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? height() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                drawable.setBounds(parent.getPaddingLeft() + leftMargin, top,
                        parent.getWidth() - parent.getPaddingRight() - rightMargin, top + height());
                drawable.draw(canvas);
            }
        }
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // With no drawable set, this stub draws no divider and reserves no room, while the library
        // falls back to that theme divider.
        return drawable != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    private int height() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    public static class Builder {
        private Drawable drawable;
        private int leftMargin;
        private int rightMargin;

        /**
         * The context is ignored in this stub; the library uses it to resolve resources and the
         * theme's default divider.
         */
        public Builder(Context context) {
        }

        public Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder margin(int leftMargin, int rightMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}

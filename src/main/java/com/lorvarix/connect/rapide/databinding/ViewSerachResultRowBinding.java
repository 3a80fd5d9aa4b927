/*
 * Binds the views of one search result row layout to typed fields. The inflate methods build the
 * view tree from the layout resource and hand it to bind. Bind looks up each required child by ID
 * and throws naming the first one it cannot find. The root ConstraintLayout is exposed both as the
 * root and as searchItemLayout.
 */
package com.lorvarix.connect.rapide.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvarix.connect.rapide.R;

public final class ViewSerachResultRowBinding implements ViewBinding {

    @NonNull
    public final AppCompatImageView appCompatImageView;

    @NonNull
    public final ConstraintLayout searchItemLayout;
    /**
     * Only bind calls the private constructor, and it does so after finding this view, so the
     * field is non-null in practice despite lacking the annotation.
     */
    public final TextView searchItemText;

    @NonNull
    private final ConstraintLayout rootView;

    private ViewSerachResultRowBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView appCompatImageView,
                                       @NonNull ConstraintLayout searchItemLayout, TextView searchItemText) {
        this.rootView = rootView;
        this.appCompatImageView = appCompatImageView;
        this.searchItemLayout = searchItemLayout;
        this.searchItemText = searchItemText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewSerachResultRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewSerachResultRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here, so the returned root is the row itself; parent only
        // supplies layout params. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.view_serach_result_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSerachResultRowBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup falls out of this block with id still holding the last ID tried. For
        // example, if the image view is found but the text view is not, id equals
        // R.id.searchItemText.
        missingId:
        {
            id = R.id.appCompatImageView;
            AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
            if (appCompatImageView != null) {
                // The root itself is the item layout, and this cast fails if the root is not a
                // ConstraintLayout.
                ConstraintLayout searchItemLayout = (ConstraintLayout) rootView;

                id = R.id.searchItemText;
                TextView searchItemText = ViewBindings.findChildViewById(rootView, id);
                if (searchItemText != null) {
                    return new ViewSerachResultRowBinding((ConstraintLayout) rootView, appCompatImageView,
                            searchItemLayout, searchItemText);
                }

            }

        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

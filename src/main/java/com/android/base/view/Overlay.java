/*
 * Shows a full-screen overlay by adding this fragment into the activity's android.R.id.content
 * container and removing it again on dismiss. onCreateView inflates a shared wrapper layout, wires
 * the back key and background taps, adds the content layout given by layoutRes, and then calls the
 * created listener. The nested Alert, AlertWithImage, OverlayImage and Sheet subclasses fill that
 * content in onActivityCreated, which the framework calls after onCreateView, so contentView is
 * already set when they read it. resolveText picks between a string and a string resource for each
 * label, and every button click runs its listener and then dismisses, unless Alert.keepOpen was
 * called.
 */
package com.android.base.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.R;
import com.android.base.StringUtils;
import com.android.base.Task;
import com.android.base.helper.ViewUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class Overlay extends Fragment {

    /** Layout resource of the overlay content. */
    protected int layoutRes;
    /**
     * Set in onCreateView to the inflated layoutRes view, and read by subclasses when they bind
     * titles, messages, images and buttons.
     */
    protected View contentView;

    /**
     * When true, onCreateView replaces the root background with the xlxl_transparent color
     * resource.
     */
    protected boolean transparentBackground = false;
    /**
     * When true, taps on the root go to clickListener or dismiss the overlay. When false, the
     * background view is made non-clickable and the root gets no click listener.
     */
    protected boolean clickableBackground = true;
    /**
     * Gates dismissal from a background tap (when no clickListener is set) and from the back key,
     * which is consumed either way.
     */
    protected boolean cancelable = true;

    protected OverlayCreatedListener onViewCreatedListener;
    protected Task onDestroyListener;
    protected OverlayClickListener clickListener;

    // Static Utility Method

    public static Alert newAlert() {
        Alert overlay = new Alert();
        // Alert.onActivityCreated looks up its title, message and action ids inside this layout.
        overlay.layoutRes = R.layout.xlxl_overlay_alert;
        return overlay;
    }

    public static Alert newAlertWithMessage(String message) {
        return newAlert().setMessage(message);
    }

    public static Overlay newOverlayWithLayout(int layoutRes) {
        Overlay overlay = new Overlay();
        overlay.layoutRes = layoutRes;
        return overlay;
    }

    // Setting Configuration & Customization

    public Overlay setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Overlay show(Activity activity) {
        // The tag is the decimal hash code, for example 12345 becomes "12345", so showing the same
        // instance twice reuses the tag.
        return showWithTag(activity.getFragmentManager(), "" + hashCode());
    }

    public Overlay show(FragmentManager manager) {
        return showWithTag(manager, "" + hashCode());
    }

    public Overlay showWithTag(FragmentManager manager, String tag) {
        // Adding into the activity's content frame draws the overlay above the activity views.
        // commitAllowingStateLoss lets this run after the state is saved, but then the add is not
        // kept across a restore.
        manager.beginTransaction().add(android.R.id.content, this, tag).commitAllowingStateLoss();
        return this;
    }

    public Overlay dismiss() {
        // getFragmentManager returns null when the fragment is not added, so call this only while
        // the overlay is shown.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return this;
    }

    public Overlay setOnViewCreatedListener(OverlayCreatedListener listener) {
        this.onViewCreatedListener = listener;
        return this;
    }

    public Overlay setOnDestroyListener(Task callback) {
        this.onDestroyListener = callback;
        return this;
    }

    // To Override

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.xlxl_overlay, container, false);
        setupBackKey(root);

        // background
        RelativeLayout bg = (RelativeLayout) root.findViewById(R.id.overlay_bg);
        if (clickableBackground) {
            bg.setClickable(true);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A custom click listener takes precedence, and cancelable is then not
                    // consulted.
                    if (clickListener != null) {
                        clickListener.onOverlayClick(Overlay.this, contentView);
                    } else if (cancelable) {
                        Overlay.this.dismiss();
                    }
                }
            });
        } else {
            bg.setClickable(false);
        }
        if (transparentBackground) {
            root.setBackgroundColor(getResources().getColor(R.color.xlxl_transparent));
        }

        // content
        contentView = inflater.inflate(layoutRes, root, false);
        root.addView(contentView);

        // listener
        if (onViewCreatedListener != null) {
            // Runs before any subclass's onActivityCreated, so text and views that a subclass
            // binds later apply on top of what this listener sets.
            onViewCreatedListener.onOverlayCreated(this, contentView);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Runs the destroy callback after the framework teardown each time the view is destroyed,
        // including after dismiss.
        super.onDestroyView();
        if (onDestroyListener != null) {
            onDestroyListener.run();
        }
    }

// Alert

    public static class Alert extends Overlay {

        /**
         * Each label is resolved by resolveText: a non-null string wins, and the resource id is
         * used only when the string is null and the id is above zero.
         */
        private int titleRes;
        private int messageRes;
        private int positiveRes;
        private int negativeRes;

        private String title;
        private String message;
        private String positiveText;
        private String negativeText;

        /**
         * Drawable resource ids for setCompoundDrawablesWithIntrinsicBounds, where 0 means no
         * drawable. The right slot is always passed 0.
         */
        private int titleLeftIcon, titleTopIcon, titleBottomIcon;
        private int messageLeftIcon, messageTopIcon, messageBottomIcon;

        private Task positiveListener;
        private Task negativeListener;

        /**
         * When set, both action buttons run their listener without dismissing the alert.
         */
        private boolean keepOpen;

        @Override
        public Overlay setCancelable(boolean cancelable) {
            // Routes through setCancelableChained so that the object returned at runtime is this
            // Alert.
            return setCancelableChained(cancelable);
        }

        public Alert setCancelableChained(boolean cancelable) {
            // The cast holds because the base setter returns this.
            return (Alert) super.setCancelable(cancelable);
        }

        public Alert keepOpen() {
            this.keepOpen = true;
            return this;
        }

        public Alert setMessage(String message) {
            this.message = message;
            return this;
        }

        public Alert setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Alert setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Alert setNegativeRes(int negativeRes) {
            // Clearing the string makes resolveText fall back to the resource. A later
            // setNegativeText call wins again.
            this.negativeText = null;
            this.negativeRes = negativeRes;
            return this;
        }

        public Alert setDefaultNegative() {
            return setNegativeRes(R.string.xlxl_ok);
        }

        public Alert setNegativeListener(Task listener) {
            // If no label exists yet, a button labelled xlxl_ok is added so the listener has
            // something to fire from. For example, setNegativeListener(task) alone yields an OK
            // button running task.
            if (negativeText == null && negativeRes <= 0) {
                setDefaultNegative();
            }
            this.negativeListener = listener;
            return this;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Title & Message
            TextView titleView = bindText(contentView, R.id.xlxl_alert_title, resolveText(title, titleRes));
            // bindText returns null when there is no title text, so icons are skipped and the view
            // stays as the layout defines it.
            if (titleView != null) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(titleLeftIcon, titleTopIcon, 0, titleBottomIcon);
            }
            TextView messageView = bindText(contentView, R.id.xlxl_alert_message, resolveText(message, messageRes));
            if (messageView != null) {
                messageView.setCompoundDrawablesWithIntrinsicBounds(messageLeftIcon, messageTopIcon, 0, messageBottomIcon);
            }
            // Positive
            ViewGroup actionLayout = (ViewGroup) contentView.findViewById(R.id.xlxl_alert_actions_parent);
            // The resolved text is written back into the field, so a recreated view reuses the
            // string instead of re-reading the resource.
            positiveText = resolveText(positiveText, positiveRes);
            if (positiveText != null) {
                // The action row becomes visible only if at least one button exists. The positive
                // button is inflated before the negative one.
                actionLayout.setVisibility(View.VISIBLE);
                TextView actionView = (TextView) ViewUtils.inflateLayout(R.layout.xlxl_overlay_alert__action, actionLayout);
                actionView.setText(positiveText);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.run();
                        }
                        // The listener runs before dismiss.
                        if (!keepOpen) {
                            dismiss();
                        }
                    }
                });
            }
            // Negative
            negativeText = resolveText(negativeText, negativeRes);
            if (negativeText != null) {
                actionLayout.setVisibility(View.VISIBLE);
                TextView actionView = (TextView) ViewUtils.inflateLayout(R.layout.xlxl_overlay_alert__action, actionLayout);
                actionView.setText(negativeText);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.run();
                        }
                        if (!keepOpen) {
                            dismiss();
                        }
                    }
                });
            }
        }

        // Private Helper

        private TextView bindText(View contentView, int viewId, String text) {
            // Null text leaves the view untouched and tells the caller to skip its icons.
            if (text == null) {
                return null;
            }
            TextView textView = (TextView) contentView.findViewById(viewId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            return textView;
        }

    }

// Alert With Image

    public static class AlertWithImage extends Overlay {

        /**
         * Labels follow the same resolveText rules as Alert, and imageUrl is loaded with Glide.
         */
        private int titleRes;
        private int messageRes;
        private int positiveRes;
        private int placeholderRes;

        private String title;
        private String message;
        private String positiveText;
        private String imageUrl;

        private Task positiveListener;
        private Task negativeListener;

        @Override
        public Overlay setCancelable(boolean cancelable) {
            return setCancelableChained(cancelable);
        }

        public AlertWithImage setCancelableChained(boolean cancelable) {
            return (AlertWithImage) super.setCancelable(cancelable);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Title
            bindText(contentView, R.id.xlxl_alert_title, resolveText(title, titleRes));
            bindText(contentView, R.id.xlxl_alert_message, resolveText(message, messageRes));
            // Image
            ImageView imgView = (ImageView) contentView.findViewById(R.id.xlxl_alert_img);
            // A null or blank URL hides the image view entirely.
            if (StringUtils.isNotBlank(imageUrl)) {
                imgView.setVisibility(View.VISIBLE);
                // placeholderRes is shown while loading and also when the load fails.
                Glide.with(this).load(imageUrl).dontAnimate()
                        .placeholder(placeholderRes).error(placeholderRes).into(imgView);
            } else {
                imgView.setVisibility(View.GONE);
            }
            // Buttons
            ImageView negative = (ImageView) contentView.findViewById(R.id.xlxl_alert_negative);
            // The close image is always wired, whatever the text, and always dismisses after its
            // listener.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.run();
                    }
                    dismiss();
                }
            });
            // Positive
            positiveText = resolveText(positiveText, positiveRes);
            // Without positive text, the positive view keeps its layout text and gets no click
            // listener.
            if (positiveText != null) {
                TextView positive = (TextView) contentView.findViewById(R.id.xlxl_alert_positive);
                positive.setText(positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.run();
                        }
                        dismiss();
                    }
                });
            }
        }

        //  Private Helper

        private TextView bindText(View contentView, int viewId, String text) {
            if (text == null) {
                return null;
            }
            TextView textView = (TextView) contentView.findViewById(viewId);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            return textView;
        }

    }

// Image with cancel

    public static class OverlayImage extends Overlay {

        /**
         * Both the image tap and the close tap run their own listener and then dismiss.
         */
        private int placeholderRes;
        private String imageUrl;

        private Task imageListener;
        private Task negativeListener;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Image
            ImageView imgView = (ImageView) contentView.findViewById(R.id.xlxl_alert_img);
            if (StringUtils.isNotBlank(imageUrl)) {
                imgView.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageUrl).dontAnimate()
                        .placeholder(placeholderRes).error(placeholderRes).into(imgView);
            } else {
                imgView.setVisibility(View.GONE);
            }
            // Buttons
            ImageView negative = (ImageView) contentView.findViewById(R.id.xlxl_alert_negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.run();
                    }
                    dismiss();
                }
            });
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageListener != null) {
                        imageListener.run();
                    }
                    dismiss();
                }
            });

        }

    }

// Bottom Sheet

    public static class Sheet extends Overlay {

        private int titleRes;
        private String title;
        /**
         * Label resource for one trailing action. It carries no index tag.
         */
        private int extraActionRes;

        private List<String> actions;
        private SheetActionListener actionListener;

        public static interface SheetActionListener {
            public void onActionSelected(int index);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // One listener is shared by every action. Indexed actions pass their tag to
            // actionListener, while the untagged extra action only dismisses.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (actionListener != null && tag != null) {
                        actionListener.onActionSelected((Integer) tag);
                    }
                    dismiss();
                }
            };

            // Title
            title = resolveText(title, titleRes);
            if (title != null) {
                ViewGroup titleLayout = (ViewGroup) contentView;
                TextView titleView = (TextView) ViewUtils.inflateLayout(R.layout.xlxl_overlay_sheet__title, titleLayout);
                titleView.setText(title);
            }
            // Actions
            if (actions != null) {
                for (int i = 0; i < actions.size(); i++) {
                    ViewGroup actionLayout = (ViewGroup) contentView;
                    TextView actionView = (TextView) ViewUtils.inflateLayout(R.layout.xlxl_overlay_sheet__action, actionLayout);
                    actionView.setText(actions.get(i));
                    // The tag is the zero-based position, so tapping the third entry calls
                    // onActionSelected(2).
                    actionView.setTag(i);
                    actionView.setOnClickListener(clickListener);
                }
            }
            // Extra
            if (extraActionRes > 0) {
                ViewGroup actionLayout = (ViewGroup) contentView;
                TextView actionView = (TextView) ViewUtils.inflateLayout(R.layout.xlxl_overlay_sheet__action, actionLayout);
                actionView.setText(extraActionRes);
                actionView.setOnClickListener(clickListener);
            }
        }

    }

// Callback Interface

    public interface OverlayCreatedListener {
        public void onOverlayCreated(Overlay overlay, View contentView);
    }

    public interface OverlayClickListener {
        public void onOverlayClick(Overlay overlay, View contentView);
    }

// Private Helper Method

    protected void setupBackKey(View view) {
        if (view == null) {
            return;
        }
        // Making the root focusable in touch mode and requesting focus lets it receive key events,
        // so the key listener below sees the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // BACK
                    if (cancelable) Overlay.this.dismiss();
                    // Returning true consumes back even when not cancelable, so it does not reach
                    // the activity while the overlay has focus.
                    return true;
                }
                // Other keys pass through unhandled.
                return false;
            }
        });
    }

    protected String resolveText(String text, int textRes) {
        // For example, (null, R.string.x) gives getString(R.string.x), ("Hi", res) gives "Hi", and
        // (null, 0) gives null. getString needs the fragment to be attached.
        return ((text == null) && (textRes > 0)) ? getString(textRes) : text;
    }

}

// Stands in for the AndroidPicker library's OptionPicker (not served by Maven Central): a dialog listing the options, the chosen one reported on 确定.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final String[] options;
    private int offset = 1;
    private int animationStyle;
    private int selectedIndex;
    private int textSize = 16;
    private String label = "";
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final float density = activity.getResources().getDisplayMetrics().density;
        final int rowHeight = (int) (48 * density);
        String[] labels = new String[options.length];
        // Each row shows the option with the label appended, whereas AndroidPicker shows the label
        // once beside its wheel; the listener still receives the bare option without the label.
        for (int i = 0; i < options.length; i++) labels[i] = options[i] + label;
        // A single-choice list in an AlertDialog stands in for AndroidPicker's scrolling wheel,
        // sized to show offset rows above and below the selected one.
        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                view.setMinHeight(rowHeight);
                return view;
            }
        });
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * (2 * offset + 1)));
        list.setItemChecked(selectedIndex, true);
        list.setSelectionFromTop(selectedIndex, rowHeight * offset);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(frame)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        int index = list.getCheckedItemPosition();
                        if (listener != null && index >= 0) listener.onOptionPicked(index, options[index]);
                    }
                })
                .create();
        dialog.getWindow().setWindowAnimations(animationStyle);
        dialog.show();
    }
}

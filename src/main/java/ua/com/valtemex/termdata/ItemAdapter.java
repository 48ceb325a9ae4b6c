/*
 * Shows Bluetooth devices in a RecyclerView in one of two modes: a single-choice list with
 * checkboxes, or, when the adapter flag is true, a list with hidden checkboxes whose row taps
 * request bonding. Each holder keeps the item it last bound so its click handlers can hand that
 * item to the Listener. Every selection goes through the adapter's selectCheckBox, so at most one
 * box checked through it stays checked. Diffing of new lists relies on ListItem.equals.
 */
package ua.com.valtemex.termdata;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import ua.com.valtemex.termdata.databinding.ListItemBinding;

public class ItemAdapter extends ListAdapter<ListItem, ItemAdapter.MyHolder> {

    private Listener listener;
    /**
     * The box most recently checked through selectCheckBox; null until the first selection.
     */
    private CheckBox oldCheckBox = null;
    /**
     * When true, checkboxes are hidden and row taps bond instead of select; each holder receives
     * the same value as bondMode.
     */
    private boolean adapterType;

    public ItemAdapter(Listener listener, boolean adapterType) {
        // Comparator decides which rows ListAdapter keeps, moves or rebinds when a new list is
        // submitted.
        super(new Comparator());
        this.listener = listener;
        this.adapterType = adapterType;
    }
    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new MyHolder(view, this, listener, adapterType);
    }



    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        holder.bind(getItem(position));
    }


    /**
     * Unchecks the previous box before checking the new one, giving radio-button behaviour across
     * rows: tapping row B after row A unchecks A's box and checks B's.
     */
    public void selectCheckBox(CheckBox checkbox) {
        if (oldCheckBox != null) {
            oldCheckBox.setChecked(false);
        }
        oldCheckBox = checkbox;
        oldCheckBox.setChecked(true);

    }
    /**
     * {@link ListItem} holder class
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        private final ListItemBinding binding;
        private ItemAdapter adapter;
        private Listener listener;
        /**
         * Set in bind and null before it, which is why both click handlers check it before
         * notifying the listener.
         */
        private ListItem deviceItem = null;

        public MyHolder(View view, ItemAdapter adapter, Listener listener, boolean bondMode) {
            super(view);

            this.adapter = adapter;
            this.listener = listener;
            this.binding = ListItemBinding.bind(view);

            // The listener hears about the item first, then the tapped box becomes the single
            // selection.
            binding.checkBox.setOnClickListener(view1 -> {
                if (deviceItem != null) {
                    listener.onClick(deviceItem);
                }
                this.adapter.selectCheckBox((CheckBox) view1);
            });

            // A tap on the row mirrors a checkbox tap in select mode, or asks the system to bond
            // with the device in bond mode.
            itemView.setOnClickListener(view1 -> {
                if (!bondMode) {
                    if (deviceItem != null) {
                        listener.onClick(deviceItem);
                    }
                    this.adapter.selectCheckBox(binding.checkBox);
                } else {
                    try {
                        if (deviceItem != null)
                            deviceItem.getDevice().createBond();
                        Log.d(Constants.TAG, "Bound: "+ deviceItem.getDevice().getAddress() + " " + deviceItem.getDevice().getName());
                    } catch (SecurityException e) {
                        Log.d(Constants.TAG, e.toString());
                    }
                }
            });
        }

        public void bind(ListItem deviceItem) {
            binding.checkBox.setVisibility(adapter.adapterType ? View.GONE : View.VISIBLE);

            this.deviceItem = deviceItem;
            try {
                String deviceName = deviceItem.getDevice().getName();
                // getName can return null when the device's name is not known, so a fallback label
                // is shown.
                if (deviceName == null)
                    deviceName = "unknown device";
                binding.name.setText(deviceName);
                binding.mac.setText(deviceItem.getDevice().getAddress());

            } catch (SecurityException e) {
                Log.d(Constants.TAG, e.toString());
            }

            // A true flag selects, and doing so also unchecks whichever box was selected before; a
            // recycled box shown for an unchecked item is unchecked.
            if(deviceItem.getIsChecked()){
                adapter.selectCheckBox(binding.checkBox);
            } else {
                binding.checkBox.setChecked(false);
            }
        }
    }

    public static class Comparator extends DiffUtil.ItemCallback<ListItem> {

        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            // ListItem does not override equals, so both checks compare references: a fresh
            // ListItem for the same device counts as a different row.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            return (oldItem.equals(newItem));
        }
    }


    /**
     * Called with the item whose row or checkbox was tapped in select mode.
     */
    public interface Listener {
        void onClick(ListItem item);
    }
}

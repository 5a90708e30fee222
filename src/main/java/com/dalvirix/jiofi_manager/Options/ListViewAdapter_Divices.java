/*
 * Binds a list of List_Devices into row views and switches each row between a connected layout
 * (Block button, IP and lease time shown) and a blocked layout (only an Unblock button). Each
 * button opens a YES/NO dialog. YES shows the shared progress dialog PD, calls jf.BlockDevice or
 * jf.UnBlockDevice on a new thread, and posts every outcome back through runOnUiThread to dismiss
 * PD. Only a true result removes the row from AllDevices and redraws the list. The caller's list
 * is stored as given, and the add and remove methods change it in place.
 */
package com.dalvirix.jiofi_manager.Options;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.R;
import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.basics;

import java.util.List;

public class ListViewAdapter_Divices extends BaseAdapter {

    /**
     * Compared against List_Devices.getType() in getView: 1 selects the connected layout, and any
     * other value, 2 included, falls into the blocked layout.
     */
    public int Type_ConnectedDevies=1,Type_BlockedDevices=2;

    /**
     * Must be an Activity rather than a plain Context, because the worker threads post their
     * results back with runOnUiThread.
     */
    Activity context;
    /**
     * getCount treats a null list as empty, but add, remove and getView index it directly.
     */
    List<List_Devices> AllDevices;

    /**
     * One progress dialog shared by every row; its message is replaced before each block or
     * unblock request shows it.
     */
    ProgressDialog PD;
    JF jf;
    JioFi jiofi;

    LayoutInflater inflater;

    /**
     * Created empty in the constructor and only exposed through getSelectedCount and
     * getSelectedIds.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public ListViewAdapter_Divices(Activity context, List<List_Devices> AllDevices, ProgressDialog PD, JF jf, JioFi jiofi) {

        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.AllDevices = AllDevices;

        this.PD=PD;
        this.jiofi=jiofi;
        this.jf=jf;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView shows nothing instead of calling getView.
        return AllDevices != null ? AllDevices.size() : 0;
    }

    @Override
    public List_Devices getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still throws
        // from List.get.
        return AllDevices != null ? AllDevices.get(position) : null;
    }

    /**
     * Looks up every child view once per inflated row, so a recycled row skips findViewById on
     * each bind.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.TV_Name = v.findViewById(R.id.TV_name);
        holder.TV_Mac = v.findViewById(R.id.TV_mac);
        holder.TV_Ip = v.findViewById(R.id.TV_ip);
        holder.TV_Leasetime = v.findViewById(R.id.TV_Leasetime);
        holder.BTN_Block = v.findViewById(R.id.BTN_BLOCK);
        holder.BTN_Unblock = v.findViewById(R.id.BTN_UNBLOCK);

        holder.LL_IP=v.findViewById(R.id.LL_Ip);
        holder.LL_LeaseTime=v.findViewById(R.id.LL_LeaseTime);

        return holder;
    }


    /**
     * Kept as the row's tag. The two LinearLayouts are the parts hidden together with the IP and
     * lease time for blocked devices.
     */
    private class ViewHolder {

        public TextView TV_Name;
        public TextView TV_Mac;
        public TextView TV_Ip;
        public TextView TV_Leasetime;
        public Button BTN_Block;
        public Button BTN_Unblock;

        public LinearLayout LL_IP;
        public LinearLayout LL_LeaseTime;

    }




    /**
     * Appends without notifyDataSetChanged, so the caller must notify before the list redraws.
     */
    public void add(List_Devices choice) {
        AllDevices.add(choice);
    }


    /**
     * Inserts at index 0 and shifts every existing row down by one. Like add, it does not notify.
     */
    public void addToFirst(List_Devices choice) {
        AllDevices.add(0,choice);
    }

    /**
     * Adds list of devices to the end of the adapter
     *
     * @param choices
     */
    public void add(List<List_Devices> choices) {
        // Also leaves notifying to the caller.
        AllDevices.addAll(choices);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted at the front or
        // removed.
        return position;
    }



    @Override
    public View getView(final int position,  final View convertView, ViewGroup parent) {

        ViewHolder holder;
        // convertView is a recycled row from the ListView, or null when a new row must be built.
        View rowView = convertView;

        final LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

// reuse views
        if (rowView == null) {

            // Inflate the row layout
            rowView = vi.inflate(R.layout.listitem_devices, null, true);

            holder = createViewHolder(rowView);

            // Stored as the tag so the else branch recovers this same holder when the row is
            // recycled.
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();

        }
        //fill data
        final int Type = AllDevices.get(position).getType();
        // Copied into finals because the click listeners below capture them. The listeners are
        // rebuilt on every bind, so a recycled row always acts on the device it currently shows.
        final String Name = AllDevices.get(position).getName();
        final String Mac = AllDevices.get(position).getMac();
        String Ip = AllDevices.get(position).getIP();
        String Leasetime = AllDevices.get(position).getTime();

        // Only the connected branch reads this value.
        final Boolean Is_Self = AllDevices.get(position).getIs_Self();


        // Both branches set the visibility of all four toggled views, since a recycled row may
        // still carry the other type's state.
        if(Type==Type_ConnectedDevies)
        {
            holder.BTN_Block.setVisibility(View.VISIBLE);
            holder.BTN_Unblock.setVisibility(View.GONE);

            holder.LL_IP.setVisibility(View.VISIBLE);
            holder.LL_LeaseTime.setVisibility(View.VISIBLE);


            // Setting the listener on each bind replaces the one a previous device left on this
            // recycled row.
            holder.BTN_Block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // For the row marked as self, only a warning is shown; no dialog opens and no
                    // request is sent.
                    if(Is_Self)
                    {
                        basics.ShowAlert(context, "You can't Block Yourself !",
                                "If you block yourself then you can't able to connect your device again to your JioFi Router untill you unblock it from other device !", true, "OKAY", null);
                    }
                    else {
                        // Ask whether the connected device should be blocked.

                        new android.support.v7.app.AlertDialog.Builder(context)
                                .setTitle("Block Device ?")
                                .setMessage("Are you sure want to block " + Name + " (" + Mac + ") ? ")
                                .setCancelable(true)
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialogInterface, int i) {

                                        // The message is set on every request because the unblock
                                        // path overwrites it on the same shared dialog.
                                        PD.setMessage("Blocking Device , Please wait..");

                                        PD.show();

                                        // The request runs off the main thread. Every step that
                                        // touches a dialog or the list is posted back with
                                        // runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Three outcomes follow: null and false both just
                                                // dismiss PD without a message, and only true
                                                // changes the list and shows an alert.
                                                final Boolean isBlocked = jf.BlockDevice(Mac, Name);

                                                // The confirmation dialog is dismissed as soon as
                                                // the call returns, whatever the result.
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        dialogInterface.dismiss();

                                                    }
                                                });

                                                if (isBlocked == null) {

                                                    if (context != null) {
                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                PD.dismiss();


                                                            }
                                                        });
                                                    }
                                                } else if (isBlocked) {
                                                    if (context != null) {

                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {


                                                                // Runs on the UI thread, so the list change and the
                                                                // notifyDataSetChanged inside remove happen where
                                                                // the adapter is read. The index is the position
                                                                // captured when this row was last bound.
                                                                remove(position);

                                                                PD.dismiss();

                                                                basics.ShowAlert(context," Device Blocked !",

                                                                        Name + " (" + Mac + ") no more able to connect to your JioFi router untill you unblock it again !",false,"OKAY",null);
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    if (context != null) {

                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {


                                                                PD.dismiss();

                                                            }
                                                        });
                                                    }
                                                }

                                            }
                                        }).start();


                                    }

                                })

                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    // NO only closes the dialog; PD is never shown and no request
                                    // runs.
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.dismiss();

                                    }

                                })
                                .show();

                    }

                }
            });

        }
        else {

            // Blocked rows show only Unblock and hide the IP and lease time blocks.
            holder.BTN_Block.setVisibility(View.GONE);
            holder.BTN_Unblock.setVisibility(View.VISIBLE);

            holder.LL_IP.setVisibility(View.GONE);
            holder.LL_LeaseTime.setVisibility(View.GONE);



            // Same flow as Block, but with no self check, so any blocked row can be unblocked.
            holder.BTN_Unblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Show are you sure want un unblock it

                    new android.support.v7.app.AlertDialog.Builder(context)
                            .setTitle("Unblock Device ?")
                            .setMessage("Are you sure want to Unblock " + Name + " (" + Mac + ") ? ")
                            .setCancelable(true)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, int i) {

                                    //Unblock Function

                                    PD.setMessage("Unblocking Device, Please wait..");

                                    PD.show();


                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Only the MAC is passed here, whereas BlockDevice
                                            // also receives the name.
                                            final Boolean isUnblocked = jf.UnBlockDevice(Mac);

                                            // Closes the confirmation dialog before the result is
                                            // examined, as the block path does.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    dialogInterface.dismiss();


                                                }
                                            });

                                            // As with blocking, null and false only dismiss PD.
                                            if (isUnblocked == null) {

                                                if (context != null) {
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            PD.dismiss();


                                                        }
                                                    });
                                                }
                                            } else if (isUnblocked) {
                                                if (context != null) {

                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // A successful unblock drops the row from this list,
                                                            // mirroring the block path.
                                                            remove(position);

                                                            PD.dismiss();

                                                            basics.ShowAlert(context," Device Unlocked !",
                                                                    Name + " (" + Mac + ") able to connect to your JioFi router !",false,"OKAY",null);


                                                        }
                                                    });
                                                }
                                            } else {
                                                if (context != null) {

                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {


                                                            PD.dismiss();

                                                        }
                                                    });
                                                }
                                            }

                                        }
                                    }
                                    ).start();


                                }

                            })

                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();

                                }

                            })
                            .show();


                }
            });
        }


        // Filled after the type branches for both kinds of row, so IP and lease time text is set
        // even when its layout is hidden.
        holder.TV_Name.setText(Name);
        holder.TV_Mac.setText(Mac);
        holder.TV_Ip.setText(Ip);
        holder.TV_Leasetime.setText(Leasetime);

        return rowView;
    }


    /*
     * delete a List_Devices from the list
     *
     * */
    public void remove(List_Devices object) {
        // Removes the first element equal to object per List.remove(Object). notifyDataSetChanged
        // runs even when nothing matched.
        AllDevices.remove(object);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // A bad index throws IndexOutOfBoundsException before any notify runs.
        AllDevices.remove(position);
        notifyDataSetChanged();
    }

    public List<List_Devices> getAllDevices() {
        // Returns the stored list itself, so a caller's changes show after the next
        // notifyDataSetChanged.
        return AllDevices;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}

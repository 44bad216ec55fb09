/*
 * Shows the customer records from the Parse backend, sorted by name, with a switch on each row
 * that turns a customer's active flag on or off and saves it straight away. onCreate wires the
 * views in initObjects, then a posted task starts the refresh spinner and calls the shared refresh
 * listener, which checks connectivity before loadClients runs the query. Query results go to
 * updateAdapter, which builds the adapter once and afterwards only swaps its list. The floating
 * button opens the registration screen for a result, and a successful result triggers another
 * load.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.parse.ParseRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.widgets.DividerItemDecoration;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class ViewAllCustomersActivity extends BaseActivity {

    private ListAdapter userListAdapter;
    private SwipeRefreshLayout swipe_container;
    private ListRecyclerView clientListView;
    private View viewEmpty;
    private FloatingActionButton fab;
    /**
     * Request code that onActivityResult matches to tell a finished registration apart from other
     * results.
     */
    private final int REQUEST_CREATE_NEW = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_allclients);

        initObjects();

        // Posting defers the first refresh until the view has been attached and laid out, so
        // setRefreshing can show the spinner. onRefreshListener is already non-null here because
        // field initializers run before onCreate.
        swipe_container.post(new Runnable() {
            @Override
            public void run() {
                LogM.e("Force update");
                swipe_container.setRefreshing(true);
                // setRefreshing(true) does not call the listener by itself, so the first load has
                // to be started by hand.
                onRefreshListener.onRefresh();
            }
        });
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeColors(MyApplication.getColor(getContext(), R.color.colorPrimary));
        swipe_container.setOnRefreshListener(onRefreshListener);

        clientListView = (ListRecyclerView) findViewById(android.R.id.list);
        clientListView.setHasFixedSize(false);
        clientListView.setLayoutManager(new LinearLayoutManager(getContext()));

        clientListView.addItemDecoration(new DividerItemDecoration(getContext(),
                null, true, false));
        viewEmpty = findViewById(R.id.empty);
        // The empty view stays hidden until updateAdapter registers it after the first successful
        // query, so no empty message appears while the first load is running.
        viewEmpty.setVisibility(View.GONE);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivityForResult(new Intent(getContext(), RegisterCustomerActivity.class), REQUEST_CREATE_NEW);
            }
        });
        // Ties the button's showing and hiding to scrolling of the client list.
        fab.attachToRecyclerView(clientListView);
    }

    private void showAlert(String msg) {
        AlertUtils.showErrorAlert(getContext(), msg);
    }

    private void loadClients() {
        // The spinner is cleared on every path: here directly when offline, otherwise inside the
        // query callback whether the query succeeds or fails.
        if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            InternetUtils.showInternetAlert(getContext(), true);
            swipe_container.setRefreshing(false);
        } else {
            ParseQuery<CustomerAdminParse> parseQuery = CustomerAdminParse.getQuery();
            // The server sorts on the "Name" column in ascending order, so the adapter receives
            // rows already in display order.
            parseQuery.addAscendingOrder("Name");
            parseQuery.findInBackground(new FindCallback<CustomerAdminParse>() {
                @Override
                public void done(List<CustomerAdminParse> results, ParseException e) {
                    swipe_container.setRefreshing(false);

                    // On failure the current list is left as it was, and only an error alert is
                    // shown.
                    if (e == null) {
                        updateAdapter(results);
                    } else {
                        e.printStackTrace();
                        AlertUtils.showErrorAlert(getContext(), getString(R.string.e_unknown));
                    }
                }
            });
        }
    }

    private void updateAdapter(List<CustomerAdminParse> list) {
        // The adapter and empty view are set up only on the first result. Later reloads, including
        // the one after a registration, pass the new list through updateParseList so the same
        // adapter is reused.
        if (userListAdapter == null) {
            userListAdapter = new ListAdapter(getContext(), list);
            clientListView.setAdapter(userListAdapter);
            clientListView.setEmptyView(viewEmpty);
        } else {
            userListAdapter.updateParseList(list);
        }
    }

    private class ListAdapter extends ParseRecyclerBaseAdapter<ListAdapter.ViewHolder, CustomerAdminParse> {
        public ListAdapter(Context context, List<CustomerAdminParse> list) {
            super(list, true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_client_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CustomerAdminParse customerAdminParse = getItem(position);

            holder.name.setText(customerAdminParse.getName());
            holder.email.setText(customerAdminParse.getEmail());

            holder.regDetail.setText("REG1: " + customerAdminParse.getReg1() + ", REG2: " + customerAdminParse.getReg2());

            // The old listener is detached first because views are recycled: otherwise setChecked
            // would run the listener from a previous binding and save the customer that row used
            // to show.
            holder.switchActive.setOnCheckedChangeListener(null);
            holder.switchActive.setChecked(customerAdminParse.isActive());

            holder.switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // The model changes before the save so the row already holds the new state;
                    // saveClient inverts it back if the save fails.
                    customerAdminParse.setActive(b);
                    customerAdminParse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    saveClient(customerAdminParse);
                }
            });
        }

        private void saveClient(final CustomerAdminParse customerAdminParse) {
            // A progress dialog stays up until the background save calls back.
            progressUtils.showProgressDialog(getString(R.string.pw));

            customerAdminParse.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        // On failure the flag is inverted back to its value before the toggle. The
                        // custom update time set before the save is not restored.
                        customerAdminParse.setActive(!customerAdminParse.isActive());
                    }
                    progressUtils.dismissProgressDialog();
                    // Rebinding every row makes each switch match its model again, which after a
                    // failed save moves the toggled switch back.
                    notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView email;
            public TextView regDetail;
            public ImageView share;
            private Switch switchActive;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.tvName);
                email = (TextView) itemView.findViewById(R.id.email);
                regDetail = (TextView) itemView.findViewById(R.id.regDetail);
                share = (ImageView) itemView.findViewById(R.id.share);
                switchActive = (Switch) itemView.findViewById(R.id.switchActive);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a registration that finished with RESULT_OK reloads the list; cancelled or
        // unrelated results go to the superclass. loadClients does not turn the spinner on, so
        // this reload runs without it.
        if (requestCode == REQUEST_CREATE_NEW && resultCode == RESULT_OK) {
            loadClients();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Serves both the user's swipe and the first posted load. When offline it shows the connection
     * alert and stops the spinner without querying.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!InternetUtils.isNetworkConnected(getContext())) {
                InternetUtils.showInternetAlert(getContext(), false);
                swipe_container.setRefreshing(false);
            } else {
                loadClients();
            }
        }
    };
}

/*
 * Picker host screen. When the inherited pick state is valid, it shows a horizontal strip of
 * picked members and a done button. pickState change events relabel the done button with the count
 * and enable it only when something is picked, and pickState error messages appear as alert
 * dialogs. Each selection request is passed to dispatch along with fragment_container.
 */
package com.cynolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.vm.PickBizActivityVM;
import com.cynolio.adapter.PickedMemberAdapter;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.widget.SpaceItemDecoration;
import com.cynolio.service.model.ActionRequest;

public class PickBizActivity extends PickBizActivityVM {

    public View pickedContainer;

    public RecyclerView pickedRecycler;

    public TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_biz);

        this.initViews();
        this.bindListeners();
        this.setupObservers();
    }

    private void initViews() {
        this.pickedContainer = this.findViewById(R.id.picked);
        this.pickedRecycler = (RecyclerView) findViewById(R.id.recycler_view_picked);
        this.doneButton = (TextView) this.findViewById(R.id.done);
    }

    private void onDoneClicked(View view) {
        // Done does not finish the screen directly; it asks the pick state to report its selection
        // through notifyIfFull.
        this.pickState.notifyIfFull();
    }

    private void bindListeners() {
        this.doneButton.setOnClickListener(
                v -> onDoneClicked(v)
        );
    }

    private void setupObservers() {

        // The strip and both pickState observers depend on isPickStateValid. Without a valid state
        // the strip stays hidden and the done label is never updated here.
        this.pickedContainer.setVisibility(this.isPickStateValid() ? View.VISIBLE : View.GONE);

        if (this.isPickStateValid()) {

            this.pickedRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), 0, false));
            this.pickedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            this.pickedRecycler.setAdapter(
                    new PickedMemberAdapter(this, this.pickState)
            );

            this.pickState.getMultiChanges()
                    .observe(
                            this,
                            o -> onPickStateChanged(o)
                    );

            this.pickState
                    .getErrorMessage()
                    .observe(
                            this,
                            message -> showMessageDialog(message)
                    );
        }

        this.getSelectLive()
                .observe(
                        this,
                        request -> handlePick(request)
                );

        // Runs only after every observer has been attached.
        this.finishIfNotReady();
    }

    private void onPickStateChanged(Object o) {
        int size = this.pickState.getSelectedList().size();

        // With 3 picked the label is the sure text followed by "(3)". With 0 picked it is the
        // plain text and the button is disabled.
        String text = this.getString(R.string.sure)
                + (size > 0 ? String.format("(%d)", size) : "");

        this.doneButton.setText(text);
        this.doneButton.setEnabled(size > 0);
    }

    private void showMessageDialog(String message) {
        DialogUtils.alert(this, null, message, R.string.ok);
    }

    private void handlePick(ActionRequest request) {
        dispatch(request, R.id.fragment_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

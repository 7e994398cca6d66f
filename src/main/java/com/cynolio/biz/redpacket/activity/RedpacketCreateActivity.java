/*
 * Screen for composing and sending a red packet, using either a one-to-one form or a team form as
 * chosen by the p2p extra. The activity keeps three MediatorLiveData, for the amount in cents, the
 * count and the blessing, and the chosen holder's bind methods attach its form inputs to them as
 * sources. The amount drives a formatted preview, and the amount and count together enable the
 * send button. Sending calls payRedpacket; on success the activity returns the order details as
 * its result and finishes, and on failure it shows the error in a top toast. Callers go through
 * start so the extras are present; otherwise p2p defaults to true and touid to 0.
 */
package com.cynolio.biz.redpacket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.KeyboardUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.binding.EditTextBinding;
import com.cynolio.common.binding.TextViewBinding;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.util.MoneyFormat;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.viewmodel.WalletViewModel;
import com.cynolio.widget.TopToastView;

import java.util.Locale;

/**
 * 发红包
 */
public class RedpacketCreateActivity extends TitleActivity {

    /**
     * Keys for the extras that start writes and onCreate reads.
     */
    private static String EXTRA_P2P = "KEY_P2P";
    private static String EXTRA_TOUID = "KEY_TOUID";

    /**
     * On success the caller's onActivityResult receives RESULT_OK with the extras uid, id, name
     * and type.
     */
    public static void start(Activity activity, long touid, boolean p2p, int requestCode) {
        Intent intent = new Intent(activity, RedpacketCreateActivity.class);
        intent.putExtra(EXTRA_P2P, p2p);
        intent.putExtra(EXTRA_TOUID, touid);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Created in the constructor so they exist before onCreate hands them to the holder to bind.
     */
    private MediatorLiveData<Long> amountLiveData;
    private MediatorLiveData<Integer> countLiveData;
    private MediatorLiveData<String> blessingLiveData;
    private BaseHolder holder;
    private TopToastView toast;

    public RedpacketCreateActivity() {
        amountLiveData = new MediatorLiveData<>();
        countLiveData = new MediatorLiveData<>();
        blessingLiveData = new MediatorLiveData<>();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_create);
        initToolbar();

        toast = findViewById(R.id.top_toast);

        ViewGroup contentLayout = findViewById(R.id.redpacket_create_layout);

        boolean p2p = getIntent().getBooleanExtra(EXTRA_P2P, true);
        long touid = getIntent().getLongExtra(EXTRA_TOUID, 0);


        // The holder's constructor inflates its form into contentLayout, so it must exist before
        // the bind calls that follow.
        holder = p2p ? new P2pHolder(contentLayout) : new TeamHolder(contentLayout);
        holder.bindAmount(amountLiveData);
        holder.bindBlessing(blessingLiveData);
        holder.bindCount(countLiveData);
        SessionViewModel sessionViewModel = getViewModel(SessionViewModel.class);
        // Only stores the number and sets the holder's people-count label; the count sent with the
        // payment comes from countLiveData.
        holder.setCount(p2p ? 1 : sessionViewModel.getTeamMemberCount(touid));


        TextView redpacketDisplay = findViewById(R.id.redpacket_display);
        TextViewBinding displayBinding = new TextViewBinding(redpacketDisplay);
        // Shows the amount as currency; 1250 cents appears as "¥ 12.50".
        displayBinding.bind(this, Transformations.map(amountLiveData, RedpacketCreateActivity::formatAmount));


        WalletViewModel walletViewModel = getViewModel(WalletViewModel.class);

        View sendView = findViewById(R.id.go);
        sendView.setOnClickListener(v -> onSendClicked(walletViewModel, touid, v));

        Runnable updateSendButton = () -> updateSendButton(sendView);
        // Both observers only recompute the button state from the current values, so a change in
        // either input re-evaluates it.
        countLiveData.observe(this, integer -> runOnCountChange(updateSendButton, integer));
        amountLiveData.observe(this, aLong -> runOnAmountChange(updateSendButton, aLong));
        // The handler does nothing, but a MediatorLiveData pulls from its sources only while it is
        // observed, so this observation keeps blessingLiveData current for getValue in
        // onSendClicked.
        blessingLiveData.observe(this, RedpacketCreateActivity::onBlessingChanged);


    }

    private static String formatAmount(Long amount) {
        // A null amount formats as 0; cents are divided by 100.
        float money = amount == null ? 0 : amount / 100F;
        // Locale.CHINESE fixes the decimal separator as a dot, whatever the device locale.
        return String.format(Locale.CHINESE, "¥ %.2f", money);
    }

    private void onSendClicked(WalletViewModel walletViewModel, long touid, View v) {

        KeyboardUtils.hideKeyboard(getWindow().getDecorView());

        String blessing = blessingLiveData.getValue();
        // An empty blessing is replaced by the hint text, which is then both sent and returned in
        // the result.
        if (TextUtils.isEmpty(blessing)) {
            blessing = v.getContext().getString(R.string.redpacket_bless_hint);
        }

        Long amount = amountLiveData.getValue();
        Integer count = countLiveData.getValue();
        final RedpacketType redpacketType = holder.getRedpacketType();


        // Missing values are sent as 0.
        if (amount == null) {
            amount = 0L;
        }
        if (count == null) {
            count = 0;
        }

        // A final copy lets the result lambda capture the blessing after the fallback was applied.
        final String finalBlessing = blessing;

        DialogMaker.showLoading(v.getContext());
        // The amount is narrowed to int. The loading dialog stays up until onSendResult dismisses
        // it.
        walletViewModel.payRedpacket(this, touid, blessing, amount.intValue(), count.intValue(), redpacketType)
                .observe(this, machine ->
                        onSendResult(walletViewModel, finalBlessing, redpacketType, machine));

    }

    private void onSendResult(WalletViewModel walletViewModel, String blessing, RedpacketType redpacketType, WalletViewModel.PaymentRequest machine) {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        DialogMaker.dismissLoading();
        // On success the result intent carries the user id, the order number, the blessing and the
        // packet type; on failure the activity stays open and shows the error message.
        if (machine.isSuccess()) {
            Intent data = new Intent();
            data.putExtra("uid", walletViewModel.getUserId());
            data.putExtra("id", machine.getOrderNo());
            data.putExtra("name", blessing);
            data.putExtra("type", redpacketType.getType());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            toast.show(machine.getErrorMessage());
        }
    }


    private void updateSendButton(View sendView) {
        Long amount = this.amountLiveData.getValue();
        Integer count = this.countLiveData.getValue();
        Long aLong = amount == null ? 0 : amount;
        Integer integer = count == null ? 0 : count;

        // Enabled only when both values are positive; an amount of 500 with a count of 0 leaves
        // the button disabled.
        sendView.setEnabled(aLong > 0 && integer > 0);
    }

    private static void onBlessingChanged(String s) {

    }

    private static void runOnAmountChange(Runnable updateSendButton, Long aLong) {
        updateSendButton.run();
    }

    private static void runOnCountChange(Runnable updateSendButton, Integer integer) {
        updateSendButton.run();
    }

    private void initToolbar() {
        TitleOptions opts = new TitleOptions();
        opts.title = getString(R.string.redpacket_create);
        // Opaque red as ARGB.
        opts.backgroundColor = 0xfff43939;
        initTitle(R.id.tool_bar, opts);
    }

    /**
     * Team form with inputs for amount, count and blessing, plus a toggle between two modes. In
     * Normal mode the entered amount is per person, so the total is amount times count; in Lucky
     * mode the entered amount is already the total. The activity's amount mirrors totalLiveData,
     * not the raw input.
     */
    private static class TeamHolder extends BaseHolder {

        /**
         * Each mode carries the packet type that is sent, the form title and the text for the
         * toggle that switches to the other mode.
         */
        enum TeamMode {
            Normal(RedpacketType.TYPE_NORMAL,
                    R.string.redpacket_money_team_normal,
                    R.string.redpacket_to_lucky),
            Lucky(RedpacketType.TYPE_RANDOM,
                    R.string.redpacket_money_team_lucky,
                    R.string.redpacket_to_normal);

            private RedpacketType redpacketType;
            private int titleRes;
            private int hintRes;

            TeamMode(RedpacketType redpacketType, int titleRes, int hintRes) {
                this.redpacketType = redpacketType;
                this.titleRes = titleRes;
                this.hintRes = hintRes;
            }
        }

        private MutableLiveData<String> blessingLiveData;
        private MediatorLiveData<Long> amountLiveData;
        /**
         * The count parsed from the count input, held as a Long.
         */
        private MediatorLiveData<Long> countLiveData;
        /**
         * Total in cents, recomputed whenever the amount or the count changes.
         */
        private MediatorLiveData<Long> totalLiveData;

        private TextView titleView;
        private TextView typeView;
        private EditTextBinding amountInput;
        private TextView teamCountView;
        private TeamMode mode;

        TeamHolder(ViewGroup contentLayout) {
            super(contentLayout, R.layout.redpacket_create_team);

            amountLiveData = new MediatorLiveData<>();
            countLiveData = new MediatorLiveData<>();
            blessingLiveData = new MutableLiveData<>();
            totalLiveData = new MediatorLiveData<>();
            titleView = rootView.findViewById(R.id.redpacket_title);
            typeView = rootView.findViewById(R.id.redpacket_type);
            teamCountView = rootView.findViewById(R.id.redpacket_team_user_cnt);

            // The inputs are bound first so that amountInput exists when setMode calls applyMode,
            // which reloads it; the mode is set before bindTotal so recalcTotal never runs without
            // one.
            bindInputEvents();
            bindTurnAction();
            setMode(TeamMode.Lucky);
            bindTotal();

        }

        private void bindTotal() {
            totalLiveData.addSource(amountLiveData, this::onAmountChanged);
            totalLiveData.addSource(countLiveData, this::onCountChanged);
        }

        private void bindInputEvents() {
            MutableLiveData<String> amountText = new MutableLiveData<>();
            EditText amountInputView = rootView.findViewById(R.id.redpacket_input_money);
            amountInput = new EditTextBinding(amountInputView);
            amountInput.setLiveData(amountText);

            // Parses the amount text and scales it by 100 into cents.
            LiveDataHelper.addMappedSource(amountLiveData, amountText, TeamHolder::toCents);


            MutableLiveData<String> countText = new MutableLiveData<>();
            EditTextBinding countInput = new EditTextBinding((EditText) rootView.findViewById(R.id.redpacket_input_cnt));
            countInput.setLiveData(countText);
            LiveDataHelper.addMappedSource(countLiveData, countText, TeamHolder::toCount);

            EditText blessView = rootView.findViewById(R.id.redpacket_bless);
            EditTextBinding blessInput = new EditTextBinding(blessView);
            blessInput.setLiveData(blessingLiveData);


        }

        private static Long toCents(String raw) {
            return MoneyFormat.multiplyToLong(raw, 100);
        }

        private static Long toCount(String raw) {
            return MoneyFormat.multiplyToLong(raw, 1);
        }


        private void bindTurnAction() {
            typeView.setOnClickListener(this::onModeClick);
        }

        private void onModeClick(View v) {
            // Any mode other than Normal switches to Normal, and Normal switches to Lucky.
            setMode(mode != TeamMode.Normal ? TeamMode.Normal : TeamMode.Lucky);
        }

        private void onAmountChanged(Long aLong) {
            recalcTotal();
        }

        private void onCountChanged(Long aLong) {
            recalcTotal();
        }

        private void recalcTotal() {
            Long amount = amountLiveData.getValue();
            Long count = countLiveData.getValue();
            amount = amount == null ? 0 : amount;
            count = count == null ? 0 : count;
            // Normal mode with 200 cents and a count of 5 gives 1000; Lucky mode with 1000 entered
            // stays 1000.
            long total = mode == TeamMode.Normal ? amount * count : amount;
            totalLiveData.setValue(total);
        }

        private void setMode(TeamMode mode) {
            this.mode = mode;
            applyMode(this.mode);
        }

        private void applyMode(TeamMode mode) {
            titleView.setText(mode.titleRes);
            Context context = rootView.getContext();
            String hintText = context.getString(mode.hintRes);
            // The hint resource holds HTML markup, which is rendered as styled text.
            typeView.setText(Html.fromHtml(hintText));
            amountInput.reloadText();

        }

        @Override
        public void bindAmount(MediatorLiveData<Long> amount) {
            // The activity's amount is fed from the total, so in Normal mode the preview and the
            // payment use amount times count.
            LiveDataHelper.addMappedSource(amount, totalLiveData, TeamHolder::identityAmount);
        }

        @Override
        public void bindCount(MediatorLiveData<Integer> count) {
            // Narrows the count to int, and a null count becomes 0.
            LiveDataHelper.addMappedSource(count, countLiveData, TeamHolder::toInt);
        }

        @Override
        void bindBlessing(MediatorLiveData<String> blessing) {
            LiveDataHelper.addMappedSource(blessing, blessingLiveData, TeamHolder::identityText);
        }

        private static String identityText(String blessingLiveData1) {
            return blessingLiveData1;
        }

        private static Long identityAmount(Long aLong) {
            return aLong;
        }

        private static Integer toInt(Long aLong) {
            return aLong == null ? 0 : aLong.intValue();
        }

        @Override
        RedpacketType getRedpacketType() {
            return mode.redpacketType;
        }

        @Override
        void showPeopleCount(int count) {
            // Fills the member count into the formatted people-count string.
            teamCountView.setText(teamCountView.getContext().getString(R.string.redpacket_people_cnt, count));
        }
    }

    /**
     * Inflates a form layout into the activity's content area. Subclasses wire their inputs into
     * the activity's LiveData through the bind methods and report the packet type to send.
     */
    private abstract static class BaseHolder {

        private int count;

        BaseHolder(ViewGroup contentLayout, int layoutId) {
            // Inflating without attaching, then calling addView, makes rootView the form's own
            // root rather than contentLayout.
            rootView = LayoutInflater.from(contentLayout.getContext()).inflate(layoutId, contentLayout, false);
            contentLayout.addView(rootView);
        }

        /**
         * Assigned in the superclass constructor, so subclass constructors can look up their views
         * in it right away.
         */
        protected final View rootView;

        final void setCount(int count) {
            this.count = count;
            showPeopleCount(count);
        }

        abstract RedpacketType getRedpacketType();

        abstract void showPeopleCount(int count);

        abstract void bindAmount(MediatorLiveData<Long> amount);

        abstract void bindBlessing(MediatorLiveData<String> blessing);

        abstract void bindCount(MediatorLiveData<Integer> count);
    }

    /**
     * One-to-one form: an amount entered in yuan is converted to cents, the blessing is passed
     * through unchanged, the count is fixed at 1 and the type is always normal.
     */
    private static class P2pHolder extends BaseHolder {

        private MutableLiveData<String> amountText;
        private MutableLiveData<String> blessText;

        P2pHolder(ViewGroup contentLayout) {
            super(contentLayout, R.layout.redpacket_create_p2p);

            amountText = new MutableLiveData<>();
            blessText = new MutableLiveData<>();

            EditText amountInput = rootView.findViewById(R.id.redpacket_input);
            EditTextBinding amountBinding = new EditTextBinding(amountInput);
            amountBinding.setLiveData(amountText);

            EditText blessInput = rootView.findViewById(R.id.redpacket_bless);
            EditTextBinding blessingBinding = new EditTextBinding(blessInput);
            blessingBinding.setLiveData(blessText);
        }

        @Override
        void bindAmount(MediatorLiveData<Long> amount) {
            LiveDataHelper.addMappedSource(amount, amountText, P2pHolder::toCents);

        }

        private static Long toCents(String raw) {
            // Scales the entered amount by 100 into cents; an entry of 12.5 gives 1250.
            return MoneyFormat.multiplyToLong(raw, 100);
        }

        @Override
        void bindBlessing(MediatorLiveData<String> blessing) {
            LiveDataHelper.addMappedSource(blessing, blessText, P2pHolder::identityText);
        }

        private static String identityText(String s) {
            return s;
        }

        @Override
        public void bindCount(MediatorLiveData<Integer> countLiveData) {
            // Set directly instead of through a source, so the count is 1 from the start and never
            // changes.
            countLiveData.setValue(1);
        }

        @Override
        void showPeopleCount(int count) {
            // do nothing
        }

        @Override
        RedpacketType getRedpacketType() {
            return RedpacketType.TYPE_NORMAL;
        }
    }
}

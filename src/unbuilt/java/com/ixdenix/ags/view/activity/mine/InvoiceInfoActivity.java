/*
 * Shows and edits the invoice details used for tickets, switching between a normal invoice and a
 * VAT invoice that needs four extra company fields. onCreate starts a fetch through
 * TicketApi.DroneApi.fetchInfo whose callback fills the form. It then creates the InvoiceConfig
 * that stores the selected type and wires the type ButtonGroup to onTypeSelected, which records
 * the type and shows or hides vat_layout. The save button opens a ConfirmDialog; on confirm, the
 * fields that match the stored type are packed into a TicketInfo and sent by submitTicket. A null
 * result message closes the screen and any other message is shown; both requests are registered
 * through addRequest.
 */
package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdenix.ags.ViewIds;
import com.ixdenix.ags.data.api.TicketApi;
import com.ixdenix.ags.data.config.InvoiceConfig;
import com.ixdenix.ags.model.TicketInfo;
import com.ixdenix.ags.view.dialog.ConfirmDialog;
import com.ixdenix.ags.utils.AppUtils;
import com.ixdenix.ags.view.activity.BaseActivity2;
import com.ixdenix.ags.view.widget.ButtonGroup;
import com.ixdenix.ags2.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class InvoiceInfoActivity extends BaseActivity2 implements ButtonGroup.OnSelectListener {
    /**
     * View cache created on first use by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Selection values for the type group. When a TicketInfo is built they become the codes 1
     * (NORMAL) and 2 (VAT).
     */
    private static final int NORMAL = 0;
    private static final int VAT = 1;
    /**
     * Assigned in onCreate before any listener is wired. Every read checks for null and throws
     * Kotlin's uninitialized-property exception, so a read before onCreate fails at once.
     */
    private InvoiceConfig config;

    static {
        // Builds a Companion instance when the class loads; the instance is not stored anywhere.
        new InvoiceInfoActivity.Companion((DefaultConstructorMarker)null);
    }

    public InvoiceInfoActivity() {
        super(R.layout.activity_invoice_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)this._$_findCachedViewById(ViewIds.act_title)).setText(R.string.person_info_billing);
        // The fetch starts before config exists; its callback only writes the text fields and
        // never reads config.
        this.loadInvoiceInfo();
        this.config = new InvoiceConfig(this);
        ButtonGroup typeGroup = (ButtonGroup)this._$_findCachedViewById(ViewIds.type);
        // config was assigned on the previous line, so this null check cannot fire here.
        InvoiceConfig currentConfig = this.config;
        if (currentConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
        }

        // The group receives the stored type, the two values NORMAL and VAT, and the labels from
        // R.array.invoice, in that order.
        typeGroup.setItems(currentConfig.getType(), new Integer[]{NORMAL, VAT}, this.getResources().getStringArray(R.array.invoice));
        currentConfig = this.config;
        if (currentConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
        }

        // Applying the stored type directly makes vat_layout's visibility match it before the user
        // selects anything.
        this.onTypeSelected(currentConfig.getType());
        ((ButtonGroup)this._$_findCachedViewById(ViewIds.type)).setOnSelectListener(this);
        ((TextView)this._$_findCachedViewById(ViewIds.save)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String message = InvoiceInfoActivity.this.getString(R.string.invoice_upload_confirm);
                Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.invoice_upload_confirm)");
                // Nothing is sent at this point; the dialog only receives the action to run when
                // the user confirms.
                ConfirmDialog dialog = new ConfirmDialog(InvoiceInfoActivity.this, message);
                final class ConfirmAction extends Lambda implements Function0 {
                    ConfirmAction() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        this.confirm();
                        return Unit.INSTANCE;
                    }

                    public final void confirm() {
                        TicketInfo info;
                        EditText field;
                        // The branch follows the type held in config, which onTypeSelected keeps
                        // in step with vat_layout's visibility.
                        switch (InvoiceInfoActivity.access$getConfig$p(InvoiceInfoActivity.this).getType()) {
                        case 0: {
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.company_name);
                            Intrinsics.checkExpressionValueIsNotNull(field, "company_name");
                            String companyName = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.tax_number);
                            Intrinsics.checkExpressionValueIsNotNull(field, "tax_number");
                            String taxNumber = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_address);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_address");
                            String recipientAddress = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_name);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_name");
                            String recipientName = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_phone);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_phone");
                            String recipientPhone = field.getText().toString();
                            // Normal invoice: type code 1, with the four VAT-only slots
                            // (registered address, contact phone, bank, bank account) passed as
                            // null. The recipient address, name and phone fill the last three
                            // slots.
                            info = new TicketInfo(1, companyName, taxNumber, (String)null, (String)null, (String)null, (String)null, recipientAddress, recipientName, recipientPhone);
                            break;
                        }
                        case 1: {
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.company_name);
                            Intrinsics.checkExpressionValueIsNotNull(field, "company_name");
                            String companyName = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.tax_number);
                            Intrinsics.checkExpressionValueIsNotNull(field, "tax_number");
                            String taxNumber = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.register_address);
                            Intrinsics.checkExpressionValueIsNotNull(field, "register_address");
                            String registerAddress = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.contact_phone_number);
                            Intrinsics.checkExpressionValueIsNotNull(field, "contact_phone_number");
                            String contactPhone = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.bank_name);
                            Intrinsics.checkExpressionValueIsNotNull(field, "bank_name");
                            String bankName = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.bank_account);
                            Intrinsics.checkExpressionValueIsNotNull(field, "bank_account");
                            String bankAccount = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_address);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_address");
                            String recipientAddress = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_name);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_name");
                            String recipientName = field.getText().toString();
                            field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_phone);
                            Intrinsics.checkExpressionValueIsNotNull(field, "recipient_phone");
                            String recipientPhone = field.getText().toString();
                            // VAT invoice: type code 2 with every slot filled, in the same
                            // argument order as the normal case.
                            info = new TicketInfo(2, companyName, taxNumber, registerAddress, contactPhone, bankName, bankAccount, recipientAddress, recipientName, recipientPhone);
                            break;
                        }
                        // A stored type other than 0 or 1 builds nothing and submits nothing.
                        default:
                            return;
                        }

                        InvoiceInfoActivity.access$submitTicket(InvoiceInfoActivity.this, info);
                    }
                }
                dialog.setOnConfirm((Function0)(new ConfirmAction()));
                dialog.show();
            }
        }));
    }

    /**
     * Type 0 stores NORMAL and hides the VAT section (8 is View.GONE). Type 1 stores VAT and shows
     * it (0 is View.VISIBLE). Any other value changes neither config nor visibility.
     */
    private final void onTypeSelected(int type) {
        switch(type) {
            case 0:
                InvoiceConfig currentConfig = this.config;
                if (currentConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("config");
                }

                currentConfig.setType(NORMAL);
                LinearLayout vatLayout = (LinearLayout)this._$_findCachedViewById(ViewIds.vat_layout);
                Intrinsics.checkExpressionValueIsNotNull(vatLayout, "vat_layout");
                vatLayout.setVisibility(8);
                break;
            case 1:
                currentConfig = this.config;
                if (currentConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("config");
                }

                currentConfig.setType(VAT);
                vatLayout = (LinearLayout)this._$_findCachedViewById(ViewIds.vat_layout);
                Intrinsics.checkExpressionValueIsNotNull(vatLayout, "vat_layout");
                vatLayout.setVisibility(0);
        }

    }

    /**
     * Sends the ticket info and handles the single String result that the request passes to the
     * callback.
     */
    private final void submitTicket(TicketInfo info) {
        final class SubmitCallback extends Lambda implements Function1 {
            SubmitCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object result) {
                this.onResult((String)result);
                return Unit.INSTANCE;
            }

            public final void onResult(String msg) {
                // A non-null message is shown and the screen stays open; a null message counts as
                // success and finishes the activity.
                if (msg != null) {
                    AppUtils.showMessage(InvoiceInfoActivity.this, msg);
                } else {
                    InvoiceInfoActivity.this.finish();
                }

            }
        }
        // The request object returned by submitInfo goes to addRequest rather than being kept in a
        // field.
        this.addRequest(TicketApi.DroneApi.submitInfo(info, (Function1)(new SubmitCallback())));
    }

    /**
     * Fetches the saved info. The callback gets (info, msg), and a non-null msg takes priority, so
     * the form is not filled when an error message arrives.
     */
    private final void loadInvoiceInfo() {
        final class LoadCallback extends Lambda implements Function2 {
            LoadCallback() {
                super(2);
            }

            @Override
            public Object invoke(Object info, Object msg) {
                this.onInfoLoaded((TicketInfo)info, (String)msg);
                return Unit.INSTANCE;
            }

            public final void onInfoLoaded(TicketInfo info, String msg) {
                String value;
                // When both msg and info are null, the form is left unchanged.
                if (msg != null) {
                    AppUtils.showMessage(InvoiceInfoActivity.this, msg);
                } else if (info != null) {
                    ((EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.company_name)).setText((CharSequence)info.getBusiName());
                    ((EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.tax_number)).setText((CharSequence)info.getTaxNum());
                    EditText field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.register_address);
                    // The four VAT-only values may be null and fall back to an empty string; the
                    // company, tax and recipient values are set as returned.
                    value = info.getRegAddress();
                    if (value == null) {
                        value = "";
                    }

                    field.setText((CharSequence)value);
                    field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.contact_phone_number);
                    value = info.getContactPhone();
                    if (value == null) {
                        value = "";
                    }

                    field.setText((CharSequence)value);
                    field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.bank_name);
                    value = info.getBank();
                    if (value == null) {
                        value = "";
                    }

                    field.setText((CharSequence)value);
                    field = (EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.bank_account);
                    value = info.getBankAccount();
                    if (value == null) {
                        value = "";
                    }

                    field.setText((CharSequence)value);
                    ((EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_address)).setText((CharSequence)info.getGetterAddress());
                    ((EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_name)).setText((CharSequence)info.getGetterName());
                    ((EditText)InvoiceInfoActivity.this._$_findCachedViewById(ViewIds.recipient_phone)).setText((CharSequence)info.getGetterPhone());
                }

            }
        }
        // The fetch request is likewise handed to addRequest.
        this.addRequest(TicketApi.DroneApi.fetchInfo((Function2)(new LoadCallback())));
    }

    @Override
    public void onSelect(ButtonGroup v, int which) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        if (v.getId() == R.id.type) {
            this.onTypeSelected(which);
        }

    }

    /**
     * Lookup-then-cache: a miss calls findViewById and stores the answer. A stored null still
     * counts as a miss, so that id is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Lets the nested confirm action read config, throwing the uninitialized-property exception if
     * onCreate has not assigned it yet.
     */
    public static final InvoiceConfig access$getConfig$p(InvoiceInfoActivity activity) {
        InvoiceConfig currentConfig = activity.config;
        if (currentConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
        }

        return currentConfig;
    }

    /**
     * Bridge so the nested confirm action can call the private submitTicket.
     */
    public static final void access$submitTicket(InvoiceInfoActivity activity, TicketInfo info) {
        activity.submitTicket(info);
    }

    /**
     * Has no members besides its constructors; the DefaultConstructorMarker overload only
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

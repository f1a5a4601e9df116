/*
 * Drives the loan screens end to end against the test server. Helpers add a device for the current
 * agent through the API, optionally attach a three-EMI loan to it, and open the loan form or the
 * EMI list from the device details screen the way a user would. Each test then fills in or reads
 * those screens and checks both the UI and the loan the server returns for the device. Every test
 * that uses these helpers calls newAgent first, and tests that pick pictures with the camera grant
 * its permission before the form opens.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.DeviceDetailActivity;
import com.evrerex.kinglocker.activity.EmiDetailsActivity;
import com.evrerex.kinglocker.activity.RegisterLoanDetailActivity;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;

import javax.imageio.ImageIO;

public class LoanTest extends AppTestBase {

    /**
     * Adds a device with only customer fields, then reads the agent's whole device list and
     * returns the id of its last entry, so it relies on the newest device being listed last.
     */
    private int newDevice() throws IOException {
        JsonObject device = new JsonObject();
        device.addProperty("agent_id", agentId);
        device.addProperty("customer", "Asha");
        device.addProperty("phone", "9811111111");
        device.addProperty("imei", "490154203237518");
        call("POST", "api/device/add_device_only", device);
        JsonArray list = call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId, null).getAsJsonArray("data");
        // The last entry is taken because the list is read right after the POST, when this device
        // is the newest.
        return list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Reads loan_details of the first entry for the device. Gson's get returns Java null when the
     * key is absent, which the refusal test relies on to show that no loan was saved.
     */
    private static JsonElement loan(int device) throws IOException {
        return call("GET", "api/agent/get_loans?device_id=" + device, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("loan_details");
    }

    private int deviceWithLoan() throws IOException {
        int device = newDevice();
        JsonObject loan = new JsonObject();
        // Keys and values alternate, and the loop reads them two at a time. The amounts agree with
        // each other: 20000 + 500 - 2500 = 18000 loan, and 18000 / 3 = 6000 per EMI.
        String[] values = {"device_id", "" + device, "loan_number", "LN-1", "finance_by", "Bajaj Finance",
                "product_name", "Galaxy A15", "product_price", "20000", "processing_fees", "500", "down_payment", "2500",
                "loan_amount", "18000", "no_of_emi", "3", "emi_amount", "6000", "emi_start_date", "2030-01-05"};
        for (int i = 0; i < values.length; i += 2) {
            loan.addProperty(values[i], values[i + 1]);
        }
        call("POST", "api/loan/add_loan_details", loan);
        return device;
    }

    /** The device's details screen, loaded, with the button that opens the next screen pressed. */
    private static Intent fromDetails(int device, int button) {
        DeviceDetailActivity details = start(DeviceDetailActivity.class, new Intent().putExtra("Id", device));
        // Waiting for the customer name means the device has loaded before the button is pressed,
        // so the next screen gets the device's data.
        waitUntil(() -> text(details, R.id.lblName).equals("Asha"));
        click(details.findViewById(button));
        return nextStarted(details);
    }

    /**
     * Each argument goes into its own field. The form recomputes the loan and EMI fields from
     * these four, as the callers' assertions show. An empty count leaves the EMI at 0.
     */
    private static void fill(Activity form, String price, String fees, String down, String count) {
        type(form, R.id.txtProductPrice, price);
        type(form, R.id.txtProcessingFees, fees);
        type(form, R.id.txtDownPayment, down);
        type(form, R.id.txtNoOfEmi, count);
    }

    @Test
    public void aNewLoanIsSavedWithItsEmis() throws Exception {
        newAgent("Ravi");
        // Granted up front because pictures are later picked with the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int device = newDevice();
        Activity form = start(RegisterLoanDetailActivity.class, fromDetails(device, R.id.btnCreateLoan));
        type(form, R.id.txtLoanAcNo, "LN-9");
        type(form, R.id.txtProductName, "Galaxy A15");
        fill(form, "50000", "1000", "10000", "12");
        // Loan = price + fees - down payment = 50000 + 1000 - 10000 = 41000.
        assertEquals("41000", text(form, R.id.txtLoanAmount));
        // 41000 / 12 = 3416.67, shown as 3416, so the EMI is rounded down.
        assertEquals("3416", text(form, R.id.txtEmiAmount));

        Spinner finance = form.findViewById(R.id.spinFinanceBy);
        click(finance);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search)).setText("finance");
        ListView items = search.findViewById(R.id.listItems);
        assertEquals(4, items.getAdapter().getCount());
        items.performItemClick(null, 2, 0);
        waitUntil(() -> true);
        assertEquals("Mahindra Finance", finance.getSelectedItem());

        // The EMIs start on the 5th of next month. updateDate takes a zero-based month, hence the
        // minus one.
        LocalDate start = LocalDate.now().plusMonths(1).withDayOfMonth(5);
        click(form.findViewById(R.id.txtEmiStartDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        // The boolean chooses camera or gallery, so both sources are covered: the back picture
        // comes from the gallery and the other two from the camera.
        pickPicture(form, R.id.ivAadharFront, true, 40);
        pickPicture(form, R.id.ivAadharBack, false, 40);
        pickPicture(form, R.id.ivUserImage, true, 40);
        click(form.findViewById(R.id.btnSubmit));
        assertEquals("Loan saved with 12 EMIs", alertText(alert(), R.id.content_text));
        // Confirming the success alert returns to the details screen of the same device, which the
        // id extra proves.
        click(alert().findViewById(R.id.confirm_button));
        Intent back = nextStarted(form);
        assertEquals(DeviceDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(device, back.getIntExtra("Id", 0));

        JsonObject saved = loan(device).getAsJsonObject();
        assertEquals("LN-9", saved.get("loan_number").getAsString());
        assertEquals("Mahindra Finance", saved.get("finance_by").getAsString());
        assertEquals("41000", saved.get("loan_amount").getAsString());
        assertEquals(start.toString(), saved.get("emi_start_date").getAsString());
        JsonArray emis = saved.getAsJsonArray("emis");
        assertEquals(12, emis.size());
        // The second EMI (index 1) repeats the rounded amount and falls one month after the start
        // date, so the EMIs are monthly.
        assertEquals(3416, emis.get(1).getAsJsonObject().get("emi_amount").getAsInt());
        assertEquals(start.plusMonths(1).toString(), emis.get(1).getAsJsonObject().get("emi_date").getAsString());
        for (String url : new String[]{"adhar_front_url", "adhar_back_url", "user_image_url"}) {
            assertFalse(url, saved.get(url).getAsString().isEmpty());
        }
    }

    @Test
    public void anUpdateChangesTheLoanAndMakesItsEmisAgainKeepingThePaidOne() throws Exception {
        newAgent("Ravi");
        int device = deviceWithLoan();
        int loanId = loan(device).getAsJsonObject().get("id").getAsInt();
        JsonObject pay = new JsonObject();
        // Pays the first EMI in cash through the API before the form opens, so the update has a
        // paid EMI that it must keep.
        pay.add("emi_id", loan(device).getAsJsonObject().getAsJsonArray("emis").get(0).getAsJsonObject().get("id"));
        pay.addProperty("pay_mode", "cash");
        call("POST", "api/loan/pay-emi", pay);
        // The same create button opens the form in update mode, filled from the existing loan.
        Activity form = start(RegisterLoanDetailActivity.class, fromDetails(device, R.id.btnCreateLoan));
        assertEquals("Update Loan", text(form, R.id.tvTitle));
        assertEquals("LN-1", text(form, R.id.txtLoanAcNo));
        assertEquals("Bajaj Finance", ((Spinner) form.findViewById(R.id.spinFinanceBy)).getSelectedItem());
        assertEquals("18000", text(form, R.id.txtLoanAmount));
        fill(form, "23000", "500", "2500", "9");
        // 23000 + 500 - 2500 = 21000, and 21000 / 9 = 2333.33, shown as 2333.
        assertEquals("21000", text(form, R.id.txtLoanAmount));
        assertEquals("2333", text(form, R.id.txtEmiAmount));
        click(form.findViewById(R.id.btnUpdate));
        assertEquals("Loan updated", alertText(alert(), R.id.content_text));

        JsonObject saved = loan(device).getAsJsonObject();
        // An unchanged id shows the loan was updated in place rather than replaced.
        assertEquals(loanId, saved.get("id").getAsInt());
        assertEquals("21000", saved.get("loan_amount").getAsString());
        assertEquals(23000, saved.get("product_price").getAsInt());
        assertEquals(9, saved.get("no_of_emi").getAsInt());
        assertEquals(2333, saved.get("emi_amount").getAsInt());

        EmiDetailsActivity emi = start(EmiDetailsActivity.class, fromDetails(device, R.id.btnEmiDetails));
        RecyclerView rows = emi.findViewById(R.id.rvEmiDetails);
        waitUntil(() -> rows.getAdapter() != null);
        // Nine rows now. Row 0 keeps its cash payment, row 1 is unpaid, and row 8 falls eight
        // months after the loan's original start, so the start date survives the update.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("cash", rowText(rows, 0, R.id.lblPayMode));
        assertEquals("unpaid", rowText(rows, 1, R.id.lblStatus));
        assertEquals("2030-09-05", rowText(rows, 8, R.id.lblEmiDate));
    }

    @Test
    public void theLoanIsFlooredAtZeroAndAMissingPictureIsRefused() throws Exception {
        newAgent("Ravi");
        int device = newDevice();
        Activity form = start(RegisterLoanDetailActivity.class, fromDetails(device, R.id.btnCreateLoan));
        // 1000 + 100 - 5000 = -3900 is shown as 0. With no EMI count the EMI is 0 as well.
        fill(form, "1000", "100", "5000", "");
        assertEquals("0", text(form, R.id.txtLoanAmount));
        assertEquals("0", text(form, R.id.txtEmiAmount));
        type(form, R.id.txtNoOfEmi, "4");
        type(form, R.id.txtLoanAcNo, "LN-2");
        ((Spinner) form.findViewById(R.id.spinFinanceBy)).setSelection(1);
        type(form, R.id.txtEmiStartDate, "05/01/2030");
        // Every text field and the spinner are valid, but no picture was picked, so submit stops
        // at the first picture's alert and nothing reaches the server.
        click(form.findViewById(R.id.btnSubmit));
        assertEquals("Aadhaar Front", alertText(alert(), R.id.title_text));
        assertNull(loan(device));
    }

    @Test
    public void emiDetailsShowTheLoanAndPayingInCashReloadsTheList() throws Exception {
        newAgent("Ravi");
        int device = deviceWithLoan();
        EmiDetailsActivity emi = start(EmiDetailsActivity.class, fromDetails(device, R.id.btnEmiDetails));
        RecyclerView rows = emi.findViewById(R.id.rvEmiDetails);
        waitUntil(() -> rows.getAdapter() != null);
        // Three rows, one per EMI of the seeded loan. The header fields come from the loan, and
        // row 1 falls one month after the first EMI.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("LN-1", text(emi, R.id.lblLoanNo));
        assertEquals("Bajaj Finance", text(emi, R.id.lblFinanceBy));
        assertEquals("18000", text(emi, R.id.lblLoanAmount));
        assertEquals("6000", text(emi, R.id.lblEmi));
        assertEquals("2030-02-05", rowText(rows, 1, R.id.lblEmiDate));

        // Reloading after a payment installs a new adapter, so the old instance is kept to detect
        // the reload.
        RecyclerView.Adapter<?> before = rows.getAdapter();
        click(row(rows, 0).findViewById(R.id.ivMore));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow exposes the popup's listener, so the cash item is chosen by calling that
        // listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_mark_paid_cash));
        waitUntil(() -> rows.getAdapter() != before);
        assertEquals("paid", rowText(rows, 0, R.id.lblStatus));
        assertEquals("cash", rowText(rows, 0, R.id.lblPayMode));
        assertEquals("unpaid", rowText(rows, 1, R.id.lblStatus));
        JsonArray emis = loan(device).getAsJsonObject().getAsJsonArray("emis");
        assertEquals("cash", emis.get(0).getAsJsonObject().get("pay_mode").getAsString());
        assertEquals("unpaid", emis.get(1).getAsJsonObject().get("status").getAsString());
    }

    /** The camera app still open when the form is recreated (say, turned): its photo lands in its slot. */
    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedReachesItsSlot() throws Exception {
        newAgent("Ravi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built through a controller so that the same form can be recreated in the middle of the
        // test.
        ActivityController<RegisterLoanDetailActivity> form = Robolectric.buildActivity(RegisterLoanDetailActivity.class,
                fromDetails(newDevice(), R.id.btnCreateLoan)).setup();
        click(form.get().findViewById(R.id.ivAadharFront));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(form.get()).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 by 30 PNG to the Uri the camera intent names as its output, where the camera
        // would have saved its photo.
        try (OutputStream out = form.get().getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        form.recreate();
        // The result goes to the recreated instance's registry under the original request code. It
        // reaches the front slot only if the new form registered for the result again and still
        // knows which slot asked.
        form.get().getActivityResultRegistry().dispatchResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        ImageView front = form.get().findViewById(R.id.ivAadharFront);
        // The wait ends only when the slot shows an 800-pixel-wide bitmap, not the 40-pixel image
        // that was written, so the photo has passed through the form's resizing.
        waitUntil(() -> front.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth() == 800);
    }

    /** A reply that fails after the user has left the EMI details shows nothing. */
    @Test
    public void leavingTheEmiDetailsBeforeAFailedReplyShowsNothing() throws Exception {
        serverAnswers(200, "not a loan", 300);
        // The screen is taken through setup and straight to destroy, before any reply is handled.
        Robolectric.buildActivity(EmiDetailsActivity.class, new Intent().putExtra("id", 1)).setup()
                .pause().stop().destroy();
        // Waits 800 ms of wall-clock time so that a late reply has had time to be delivered before
        // the check.
        long end = System.currentTimeMillis() + 800;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 pixels so that view holders exist.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers must ask for rows that fit.
     */
    private static View row(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }
}

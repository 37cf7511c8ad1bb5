/*
 * Lets the user send a rate confirmation for one movement, given by the launching intent's
 * movementId extra. On first creation a worker thread fetches the server's confirmation defaults
 * and posts them to the form through the static handler. The send menu item checks the form, then
 * a worker serializes it with dataToXml. If Print is checked the XML goes to the movement's
 * sendConfirmation URL and the returned PDF is opened. Otherwise the XML is PUT there and a 201
 * reply closes the screen. Each worker shows the dialog held in pd and posts dismissPDRunnable
 * when it ends, and contactId is kept across recreation to decide whether defaults are fetched
 * again.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.DocumentDesignerTemplate;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.lib.activities.LmeActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.parsers.DocumentDesignerTemplateParser;
import com.tms.android.parsers.RateConfirmationParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

public class RateConfirmationSendActivity extends LmeActivity
{
	/**
	 * These views are bound by ButterKnife.inject in onCreate and are null before that call.
	 */
	@InjectView(R.id.checkFax) CheckBox checkFax;
	@InjectView(R.id.checkPrint) CheckBox checkPrint;
	@InjectView(R.id.checkEmail) CheckBox checkEmail;
	@InjectView(R.id.contactEmail) EmailEdit contactEmail;
	@InjectView(R.id.contactFax) EditText contactFax;
	@InjectView(R.id.contactName) EditText contactName;
	@InjectView(R.id.memo) EditText memo;
	@InjectView(R.id.templateNumber)	Spinner templateNumber;

	/**
	 * Read from the movementId extra. It is URL-encoded in the PUT and defaults paths, but goes
	 * into imageUrl and the XML attribute as it stands.
	 */
	String moveId;
	/**
	 * Holds the dialog shown most recently; dismissPDRunnable dismisses whatever pd refers to when
	 * it runs, not when it was posted.
	 */
	ProgressDialog pd;
	ArrayAdapter<DocumentDesignerTemplate> templatesAdapter;
	/**
	 * Set only from the defaults response. While it is null, dataToXml leaves out the contactId
	 * attribute and onCreate fetches defaults again.
	 */
	String contactId;

	/**
	 * Static, so it is shared by every instance of this screen. It is created in onCreate on the
	 * main thread, so runnables posted from the worker threads run there.
	 */
	private static Handler handler;
	/**
	 * Built during construction on the main thread; used only for the delayed message shown when
	 * no app can open the PDF.
	 */
	private final Handler toastHandler = new Handler();
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_confirmation);
		ButterKnife.inject(this);

		if (handler == null) { handler = new Handler(); }

		Intent i = getIntent();
		// Needs the launching intent to carry extras, since getExtras returns null when it has
		// none.
		moveId = i.getExtras().getString("movementId");

		// Print starts checked, so by default sending downloads and opens the PDF instead of
		// issuing the PUT.
		checkPrint.setChecked(true);

		templatesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		templateNumber.setAdapter(templatesAdapter);
		// The template row stays hidden, and dataToXml does not read the spinner.
		findViewById(R.id.tableRowTemplateNumber).setVisibility(View.GONE);

		// Server defaults are only fetched while none are loaded; when the screen is made anew
		// after they were, the fields keep what was shown and typed.
		if(savedInstanceState != null)
			contactId = savedInstanceState.getString("contactId");
		if(contactId == null)
			populateDefaults();
    }

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("contactId", contactId);
	}

	@Override protected void onDestroy()
	{
		// The progress dialog goes with the window, so a worker that ends later finds it dismissed.
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Checks run in order: an email address only when Email is checked, then the contact name. The
	 * first failure shows a toast or returns, and nothing is sent.
	 */
	private void sendReport()
	{
		if (contactEmail.hasFocus())
			contactEmail.clearFocus();

		if (checkEmail.isChecked())
		{
			if (Util.isEmptyString(contactEmail.getText().toString()))
			{
				showMessage("An email address is required if choosing to email the rate confirmation.");
				return;
			}

			// An invalid address stops the send without a message from this method.
			if (!contactEmail.isEmailValid())
				return;
		}

		String baseUrl = TmsHttpRequest.getBaseUrl(this);
		// Used only by the print path; the PUT path builds its own relative, encoded path.
		final String imageUrl = baseUrl + "/movements/" + moveId + "/sendConfirmation";

		if (Util.isEmptyString(contactName.getText().toString()))
		{
			showMessage("You must supply a contact name to send a confirmation.");
			return;
		}

		// Shown before the worker starts and dismissed by the runnable the worker posts in its
		// finally block, on success or failure.
		pd = ProgressDialog.show(this, "", "Running report", true);
		Thread t = new Thread()
		{
			@Override public void run()
			{
            	// Gives the worker a Looper for any code on this thread that creates a Handler
            	// bound to the current thread.
            	Looper.prepare();

                try
                {
                	String xml = dataToXml();
                    Log.d(Util.getTag(), xml);
                    // With Print checked, FileDownloader sends the XML to imageUrl and the PDF is
                    // opened here. Without it, the server is asked through the PUT to do the
                    // sending.
                    if (checkPrint.isChecked())
                    {
                        File file = FileDownloader.getFile(imageUrl, "pdf", xml);
                        if (file != null && file.exists())
                        {
                            Uri path = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            try
                            {
                                startActivity(intent);
                            }
                            catch(ActivityNotFoundException e)
                            {
                                Log.i(Util.getTag(getApplicationContext()), "Cannot find activity to read the pdf!");
                                // Posted through toastHandler so the toast is built on the main
                                // thread, one second later.
                                toastHandler.postDelayed(new Runnable() { @Override public void run()
                                { showMessage("Unable to find an app to display the report. Please install a pdf reader to your device."); }}, 1000 );
                            }
                        }
                        else
                            handler.post(new Runnable() { @Override public void run() { showMessage("Unable to get rate confirmation."); }});
                    }
                    else
                    {
                        final HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/movements/" + URLEncoder.encode(moveId, "UTF-8") + "/sendConfirmation", xml);
                        final int code = request.code();
                        handler.post(new Runnable() {
						@Override
						public void run() {
							// Only 201 Created counts as success; a 200 reply, for example, shows
							// the failure message and leaves the screen open.
							if (code == HttpURLConnection.HTTP_CREATED) {
								finish();
							} else {
								showMessage("Rate confirmation could not be sent.");
							}
						}});
                    }
                }
                catch (final Exception e)
                {
                    Log.e(Util.getTag(getApplicationContext()), "Unable to get rate confirmation");
                    // Stays empty when the exception has no message, so the toast then reads just
                    // the fixed text.
                    final StringBuilder reason = new StringBuilder("");
                    if(!Util.isEmptyString(e.getMessage()))
                        reason.append(e.getMessage());
                    // Delayed 500 ms, while dismissPDRunnable in the finally block is posted at
                    // once, so the dialog closes before the toast appears.
                    handler.postDelayed(new Runnable() { @Override public void run()
                    { showMessage("Unable to send rate confirmation. " + reason); }}, 500 );
                }
				finally { handler.post(dismissPDRunnable); }
			}
		};
		t.start();
	}

	private Runnable dismissPDRunnable = new Runnable() { @Override public void run() { pd.dismiss(); } };

	private void fillTemplatesArray()
	{
		templatesAdapter.clear();
		pd = ProgressDialog.show(this, "", "Populating list of available templates", true);
		Thread t = new Thread()
		{
			@Override public void run()
			{
            	Looper.prepare();

                try
                {
                    final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/customTemplates", null);

                    if (!request.isBodyEmpty())
                    {
                        DocumentDesignerTemplateParser parser = new DocumentDesignerTemplateParser();
                        final List<DocumentDesignerTemplate> temps = parser.parseDataSet(request.body());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (temps != null)
                                {
                                    for (DocumentDesignerTemplate template : temps)
                                    {
                                        templatesAdapter.add(template);
                                    }
                                }
                            }
                        });
                    }

                }
                catch (Exception e) { Log.e(Util.getTag(getApplicationContext()), "Unable to get list of available templates."); }
				finally { handler.post(dismissPDRunnable); }
			}
		};
		t.start();
	}

	/**
	 * GETs the movement's confirmationDefaults on a worker thread and parses the body with
	 * RateConfirmationParser. The first record fills the form on the main thread. An empty body,
	 * an empty list or an exception leaves the fields as they are and contactId null.
	 */
	private void populateDefaults()
	{
		pd = ProgressDialog.show(this, "", "Populating default values.", true);
		Thread t = new Thread()
		{
			@Override public void run()
			{
            	Looper.prepare();

                try
                {
                    final HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + URLEncoder.encode(moveId, "UTF-8") + "/confirmationDefaults", null);

                    if (!request.isBodyEmpty())
                    {
                        RateConfirmationParser parser = new RateConfirmationParser();
                        final List<RateConfirmation> conf = parser.parseDataSet(request.body());
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Only the first record is used when the server returns several.
                                if (conf != null && conf.size() > 0)
                                {
                                    contactName.setText(conf.get(0).getContactName());
                                    contactEmail.setText(conf.get(0).getContactEmail());
                                    contactFax.setText(conf.get(0).getContactFax());
                                    memo.setText(conf.get(0).getMemo());
                                    // Setting contactId marks the defaults as loaded, so a
                                    // recreated screen keeps its fields instead of fetching again.
                                    contactId = conf.get(0).getContactId();
                                }
                            }
                        });
                    }

                }
                catch (Exception e) { Log.e(Util.getTag(getApplicationContext()), "Unable to get list of available templates."); }
				finally { handler.post(dismissPDRunnable); }
			}
		};
		t.start();
	}

	/**
	 * Builds one self-closing element, each attribute followed by a space. For movement 42,
	 * contact Al and only Print checked it gives <rateConfirmation movementId="42"
	 * contactName="Al" sendFax="false" print="true" sendEmail="false" />.
	 */
	private String dataToXml()
	{
		StringBuilder builder = new StringBuilder("<rateConfirmation ");

		builder.append("movementId=\"").append(moveId).append("\" ");
        // If no defaults were loaded, contactId is null and the attribute is left out.
        if (contactId != null)
            builder.append("contactId=\"").append(contactId).append("\" ");
		builder.append("contactName=\"").append(XmlHelper.protectSpecialCharacters(contactName.getText().toString())).append("\" ");
		// Empty optional fields leave their attribute out entirely rather than sending an empty
		// value.
		if (contactEmail.getText() != null && !contactEmail.getText().toString().equals(""))
			builder.append("contactEmail=\"").append(XmlHelper.protectSpecialCharacters(contactEmail.getText().toString())).append("\" ");
		if (contactFax.getText() != null && !contactFax.getText().toString().equals(""))
			builder.append("contactFax=\"").append(XmlHelper.protectSpecialCharacters(contactFax.getText().toString())).append("\" ");
		if (memo.getText() != null && !memo.getText().toString().equals(""))
        {
            // Double quotes are stripped before escaping, so the memo say "hi" is sent as say hi.
            String cleanedMemo = XmlHelper.protectSpecialCharacters(memo.getText().toString().replace("\"", ""));
			builder.append("memo=\"").append(cleanedMemo).append("\" ");
            Log.i(Util.getTag(getApplicationContext()), cleanedMemo);
        }
		// The three flags are always present, written as true or false.
		builder.append("sendFax=\"").append(checkFax.isChecked()).append("\" ");
		builder.append("print=\"").append(checkPrint.isChecked()).append("\" ");
		builder.append("sendEmail=\"").append(checkEmail.isChecked()).append("\" ");

		builder.append("/>");

		Log.d("LoadMaster", builder.toString());
		return builder.toString();
	}

    @Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

    /**
     * Reports every item as handled, including ones this switch ignores.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_report_send:
			sendReport();
			break;

		default: break;
		}
		return true;
	}

    private void showMessage(String msg)
	{
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}


}

/*
 * Shows one movement's stops in a two-page pager: page 0 is a NextStopFragment for the next
 * uncleared stop, falling back to the destination stop, and page 1 is a StopsListFragment.
 * onCreate reads the RowMovement from the "data" intent extra, and the fragments reach it through
 * getMove. NextStopFragment fills its views, starts background tasks for the distance to the stop
 * and the dispatch comments, and wires buttons for calling, maps, routes, position updates, images
 * and signatures, depending on the user type and permissions. Position updates run in AsyncTasks
 * that report through toasts. The activity is registered on the event bus only between onResume
 * and onPause.
 */
package com.tms.android.drivers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.otto.Subscribe;
import com.tms.android.R;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.imaging.CreateImageActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.activities.DriverWarningActivity;
import com.tms.android.lib.activities.LmeDriverActivity;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMovement;
import com.tms.android.lib.models.RowOrders;
import com.tms.android.lib.models.RowStop;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.lib.models.TableRow;
import com.tms.android.lib.parsers.StopNoteParser;
import com.tms.android.lib.services.AttemptResendService;
import com.tms.android.lib.services.PositionTrackerService;
import com.tms.android.mc.RouteListActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Parent activity for individual stops (next stop and all stops). Facilitates information requests and actions available to the user. Most
 * UI elements are within the fragments.
 */

public class MoveDetailsActivity extends LmeDriverActivity {
	
	/**
	 * Set only from the "data" extra. onCreate reads the next stop from it right after building
	 * the pager, so the activity needs that extra to start.
	 */
	RowMovement move;

	/**
	 * Returned by getPagerAdapter; it decides which fragment sits on each page.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager viewPager;
	
	/**
	 * Both references are set in SectionsPagerAdapter.getItem when the pager creates a page, not
	 * in onCreate.
	 */
	NextStopFragment stopFragment;
	StopsListFragment stopsListFragment;
	
	/**
	 * Maps page position to the fragment created for it. getPageTitle reads entry 1 to append the
	 * stop count to the second tab title.
	 */
	HashMap<Integer, Fragment> fragmentHashMap = new HashMap<Integer, Fragment> ();

	/**
	 * The signature button passes this code to startActivityForResult.
	 */
	static final int SIGNATURE_REQUEST = 1;  // The request code
	
	/**
	 * Read from the intent with a default of false. When true, setupDisplay hides the position,
	 * image and signature buttons.
	 */
	Boolean calledFromPreassignments;
	
	@Override
	public SectionsPagerAdapter getPagerAdapter() {
		return mSectionsPagerAdapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_view_pager_no_progress);

		if (getIntent().hasExtra("data")) {
			move = (RowMovement) getIntent().getSerializableExtra("data");
		}
		
		calledFromPreassignments = getIntent().getBooleanExtra("calledFromPreassignments", false);
		
		// Create the adapter that will return a fragment for each of the primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(mSectionsPagerAdapter);
		
		// The title uses the same stop choice as NextStopFragment: the next uncleared stop,
		// otherwise the destination stop.
		RowStop tmpStop = move.getNextUnclearedStop();
		if (tmpStop == null) {
			tmpStop = move.getDestinationStop();
		}
		
		// The title is the movement's manifest_id. When that is absent, the chosen stop's order_id
		// is used instead.
		setTitle(move.getString("manifest_id", tmpStop.getString("order_id")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registration lets busEvent receive posts while the screen is in front. It is undone in
		// onPause.
		getBusInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// A failure to unregister is only logged, so onPause always completes.
		try {
			getBusInstance().unregister(this);
		}
		catch (Exception ex) {
			Log.e(Util.getTag(getApplicationContext()), ex.getMessage());
		}
	}

	/**
	 * Only a posted value of 0 counts, and only when shouldCheckActivty agrees. The warning screen
	 * then replaces this one, and finish removes it from the back stack.
	 */
	@Subscribe
	public void busEvent(Integer activityType) {
		if (activityType == 0 && shouldCheckActivty()) {
			Intent intent = new Intent(getApplicationContext(), DriverWarningActivity.class);
			startActivity(intent);
		   
			finish();
		}
	}

	public RowMovement getMove() {
		return move;
	}

	/**
	 * Adds nothing beyond what the parent class puts in the menu. Returning true lets that menu be
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	
		return true;
	}

	/**
	 * The tracker and the XML are passed in this order because SendCarrierPositionTask reads
	 * params[0] and params[1] by position.
	 */
	private void sendCarrierPositionUpdate(PositionTrackerService tracker, String xmlData) {
		new SendCarrierPositionTask().execute(tracker, xmlData);
	}

	private void sendDriverPositionUpdate(PositionTrackerService tracker) {
		new SendDriverPositionTask().execute(tracker);
	}

	/**
	 * The tracker's result array is read as follows: element 0 is success, and element 1, on
	 * failure, selects between the retry-later message and the fatal message.
	 */
	class SendDriverPositionTask extends AsyncTask<Object, Void, Boolean[]> {
		
		/**
		 * Kept in a field so onPostExecute, on the UI thread, can turn off GPS after the send.
		 */
		PositionTrackerService tracker;
		
		@Override
		protected Boolean[] doInBackground(Object... params) {
			tracker = (PositionTrackerService ) params[0];
			
			return tracker.sendDriverPositionUpdate();
		}

		@Override
		protected void onPostExecute(Boolean[] results) {
			// Both elements are logged, so the array is expected to hold at least two entries.
			if (results != null)
				Log.d(Util.getTag(getApplicationContext()), "Results: [0]=" + results[0] + ", [1]=" + results[1]);

			// GPS is stopped whatever the outcome of the send.
			if (tracker != null)
				tracker.stopUsingGPS();

			// A null array or a null success flag is reported as a fatal error.
			if (results != null && results[0] != null) {
				if (!results[0]) {
					if (results[1]) {
						Toast.makeText(MoveDetailsActivity.this, "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();
					}
				}
				else {
					// Only a successful send also starts AttemptResendService.
					Toast.makeText(MoveDetailsActivity.this, "Position update sent successfully.", Toast.LENGTH_LONG).show();
					
					Intent resendIntent = new Intent(getApplicationContext(), AttemptResendService.class);
					startService(resendIntent);
				}				
			}
			else {
				Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted.", Toast.LENGTH_LONG).show();						
			}
		}
	}
	
	/**
	 * Unlike the driver task, this one does not stop GPS. The dialog's OK handler calls
	 * stopUsingGPS right after starting it.
	 */
	class SendCarrierPositionTask extends AsyncTask<Object, Void, Boolean[]> {
		
		@Override
		protected Boolean[] doInBackground(Object... params) {
			PositionTrackerService tracker = (PositionTrackerService ) params[0];
			String xml = (String ) params[1];
			
			return tracker.sendCarrierPositionUpdate(xml);
		}

		@Override
		protected void onPostExecute(Boolean[] results) {
			// Only a null array counts as fatal here; element 0 is unboxed directly.
			if (results != null) {
				if (!results[0]) {
					if (results[1]) {
						Toast.makeText(MoveDetailsActivity.this, "Could not send position update. The system will attempt to resend later.", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(MoveDetailsActivity.this, "Position update sent successfully.", Toast.LENGTH_LONG).show();
					
					Intent resendIntent = new Intent(getApplicationContext(), AttemptResendService.class);
					startService(resendIntent);
				}				
			}
			else {
				Toast.makeText(MoveDetailsActivity.this, "Could not send position update due to fatal error. Automatic resend will not be attempted..", Toast.LENGTH_LONG).show();						
			}
		}
	}
	
	/**
	 * Exposes a fixed two pages, matching the two cases in getItem and getPageTitle.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this when it creates a page. Besides returning the fragment,
		 * it records it in the activity field and in fragmentHashMap.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			// Any position other than 0 or 1 returns null, but getCount keeps the pager within 0
			// and 1.
			switch (position) {
			case 0:
				fragment = new NextStopFragment();
				
				MoveDetailsActivity.this.stopFragment = (NextStopFragment ) fragment;
                fragmentHashMap.put(position, fragment);
                break;
				
			case 1:
				// Stops list
				fragment = new StopsListFragment();
				
				MoveDetailsActivity.this.stopsListFragment = (StopsListFragment) fragment;
                fragmentHashMap.put(position, fragment);
                break;
				
			};
			
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * The second title gains a count once the list fragment exists and has its adapter. With 5
		 * stops it reads as the upper-cased all-stops string followed by " (5)".
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String result;
			// Upper-casing follows the device's default locale.
			Locale l = Locale.getDefault();
			
			switch (position) {
			case 0:
				result = getString(R.string.next_stop).toUpperCase(l);
				
				break;
				
			case 1:
				result = getString(R.string.all_stops).toUpperCase(l);

				StopsListFragment sFrag = (StopsListFragment) fragmentHashMap.get(position);
				if (sFrag != null && sFrag.getStopAdapter() != null) {
					result += " (" + sFrag.getStopAdapter().getCount() + ")";
				}
				break;

			default:
				result = null;
			}
			
			return result;
		}
	}
	
	/**
	 * Static so the system can recreate it. It reaches the movement through getActivity, so it
	 * must be hosted by MoveDetailsActivity.
	 */
	public static class NextStopFragment extends Fragment {
		/**
		 * Chosen in setupDisplay, then used by the click listeners, getOrderForStop and both
		 * background tasks.
		 */
		RowStop stop;
		/**
		 * Kept hidden until setupDisplay finds a stop.
		 */
		RelativeLayout layout;
		/**
		 * These fields are filled by ButterKnife.inject in onCreateView and set back to null by
		 * ButterKnife.reset in onDestroyView.
		 */
		@InjectView(R.id.tvStopName) TextView tvStopName;
		@InjectView(R.id.tvStopAddress) TextView tvStopAddress;
		@InjectView(R.id.tvStopCSZ) TextView tvStopCSZ;
		@InjectView(R.id.tvStopPhone) TextView tvStopPhone;
		@InjectView(R.id.tvStopStatus) TextView tvStopStatus;
		@InjectView(R.id.tvStopSchedArrivalEarly) TextView tvStopSchedArrivalEarly;
		@InjectView(R.id.tvStopSchedArrivalLate) TextView tvStopSchedArrivalLate;
		@InjectView(R.id.tvStopActArrival) TextView tvStopActArrival;
		@InjectView(R.id.tvStopActDepart) TextView tvStopActDepart;
		@InjectView(R.id.tvStopDriverLoad) TextView tvStopDriverLoad;
		@InjectView(R.id.tvStopWeightPiecesPallets) TextView tvStopWeightPiecesPallets;
		@InjectView(R.id.tvDirections) TextView tvDirections;
		@InjectView(R.id.tvLoadingInstructions) TextView tvLoadingInstructions;
		@InjectView(R.id.tvUnloadingInstructions) TextView tvUnloadingInstructions;
		@InjectView(R.id.tvCommodity) TextView tvCommodity;
		@InjectView(R.id.tvCurStopBol) TextView tvCurStopBol;
		@InjectView(R.id.tvCurStopConsRefNo) TextView tvCurStopConsRefNo;
		@InjectView(R.id.tvStopNotesAll) TextView tvStopNotesAll;
		@InjectView(R.id.tvTrailerTemps) TextView tvTrailerTemps;
		@InjectView(R.id.tvDistanceToStop) TextView tvDistanceToStop;
		@InjectView(R.id.tvMoveDistance) TextView tvMoveDistance;
		@InjectView(R.id.btnPositionUpdate) Button btnPositionUpdate;
		@InjectView(R.id.btnRequestRoute) Button btnRequestRoute;
		@InjectView(R.id.btnCaptureImage) Button btnCaptureImage;
		@InjectView(R.id.btnCaptureSignature) Button btnCaptureSignature;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_next_stop, container, false);
			layout = (RelativeLayout) rootView.findViewById(R.id.nextStopLayout);
			// Hidden first, so the screen stays blank when setupDisplay finds no stop.
			layout.setVisibility(View.GONE);

			// Injection must come before setupDisplay, which writes to every injected view.
			ButterKnife.inject(this, rootView);
			setupDisplay();
			
			return rootView;
		}

		@Override
		public void onDestroyView() {
		    super.onDestroyView();
		    // Nulling the views tells late onPostExecute calls that the screen is gone.
		    ButterKnife.reset(this);
		}

		/**
		 * Picks the stop, then fills the texts, starts the distance and notes tasks, and attaches
		 * listeners or hides buttons. Each call repeats this work and starts new tasks.
		 */
		public void setupDisplay() {
			stop = ((MoveDetailsActivity ) getActivity()).getMove().getNextUnclearedStop();
			if (stop == null) {
				// No uncleared stops. Try destination stop if possible.
				stop = ((MoveDetailsActivity ) getActivity()).getMove().getDestinationStop();
				if (stop == null) {
					// Returning here leaves the layout hidden and attaches no listeners.
					Toast.makeText(getActivity(), "No uncleared stops information is available.", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			layout.setVisibility(View.VISIBLE);

			tvStopName.setText(stop.get("location_name"));
			tvStopAddress.setText(stop.getAddr1());
			tvStopCSZ.setText(stop.getCityStateZip());
			tvStopPhone.setText(stop.getString("phone"));
			tvStopStatus.setText("Status: " + stop.getStatusDescr());
			tvStopSchedArrivalEarly.setText("Scheduled arrival: " + stop.getDateTimeAsString("sched_arrive_early"));
			// The leading spaces indent "to" so the late time reads as the second half of the
			// scheduled range.
			tvStopSchedArrivalLate.setText("                             to " + stop.getDateTimeAsString("sched_arrive_late"));
			tvStopActArrival.setText("Actual arrival: " + stop.getDateTimeAsString("actual_arrival"));
			tvStopActDepart.setText("Actual departure: " + stop.getDateTimeAsString("actual_departure"));
			tvStopDriverLoad.setText("Driver load: " + stop.getString("__loadUnloadDescr"));
			
			StringBuilder weightPieces = new StringBuilder();
			// For weight 1200.5, cases 10 and pallets 3 this gives "Weight: 1200.5lb  Cases: 10
			// Pallets: 3".
			weightPieces.append("Weight: ").append(stop.getDecimal("weight")).append("lb");
			weightPieces.append("  Cases: ").append(stop.getInt("cases"));
			weightPieces.append("  Pallets: ").append(stop.getInt("pallets_picked_up"));
			
			tvStopWeightPiecesPallets.setText(weightPieces.toString());
			// The call action is attached only when the stop has a phone key. ACTION_CALL dials
			// directly, which requires the CALL_PHONE permission.
			if (stop.containsKey("phone")) {				// Allows call to phone
				tvStopPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stop.getString("phone"))));
					}
				});
			}
		
			MoveDetailsActivity activity = (MoveDetailsActivity ) getActivity();
			// The activity-qualified new is needed because AddressClickListener is an inner class
			// of the activity. Address and city lines each get their own listener for the same
			// stop.
			tvStopAddress.setOnClickListener(activity.new AddressClickListener(stop));
			tvStopCSZ.setOnClickListener(activity.new AddressClickListener(stop));
			
			// For status "D" the distance row is hidden and no request is made. Otherwise a
			// placeholder shows until GetDistanceToStopTask finishes.
			if ("D".equals(stop.getString("status"))) {
				tvDistanceToStop.setVisibility(View.GONE);
			}
			else {
				tvDistanceToStop.setText("Distance to stop: CALCULATING...");
				new GetDistanceToStopTask().execute(stop.getString("id"));
			}
			
			RowMovement move = ((MoveDetailsActivity ) getActivity()).getMove();
			tvMoveDistance.setText("Move distance: " + move.getString("move_distance"));
			
			tvDirections.setText(stop.getString("__directions"));
			tvLoadingInstructions.setText(stop.getString("__loadingInstructions"));
			tvUnloadingInstructions.setText(stop.getString("__unloadingInstructions"));
		
			// Without a matching order, the order labels stay empty and the dispatch comment task
			// is not started.
			final RowOrders order = getOrderForStop();
			if (order != null) {
				tvCommodity.setText("Commodity: " + order.getString("commodity"));
				tvTrailerTemps.setText("Trailer temp: " + order.getDecimal("temperature_min") + " to " + order.getDecimal("temperature_max"));
				tvCurStopBol.setText("Bill of Lading: " + order.getString("blnum"));
				tvCurStopConsRefNo.setText("Consignee Ref #: " + order.getString("consignee_refno"));

				new DispatchCommentTask().execute();
			}
			else {
				tvCommodity.setText("Commodity: ");
				tvTrailerTemps.setText("Trailer temp: ");
				tvCurStopBol.setText("Bill of Lading: ");
				tvCurStopConsRefNo.setText("Consignee Ref #: ");
			}
			
			// The route button works in both modes, unlike the three buttons that follow.
			btnRequestRoute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent routeIntent = new Intent(getActivity().getApplicationContext(), RouteListActivity.class);
			        routeIntent.putExtra("moveId", ((MoveDetailsActivity ) getActivity()).getMove().getString("id"));
			        startActivity(routeIntent);
				}
			});
			
			if (!((MoveDetailsActivity ) getActivity()).calledFromPreassignments) {
				// A null META allows the screen. Otherwise the position button is shown only when
				// this screen name is permitted.
				if (ContextWrapper.META == null || ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
					btnPositionUpdate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Created on every click but used only as the remarks field of the "R"
							// dialog.
							final EditText input = new EditText(activity);
		
							// Only user types "D" and "R" are handled. For any other type the
							// click does nothing.
							if ("D".equals(RowUsers.getCurrentUser().getWebUserType())) {
								PositionTrackerService tracker = new PositionTrackerService(getActivity());
			
								if (tracker.canGetLocation()) {
									activity.sendDriverPositionUpdate(tracker);
								} 
								else {
									tracker.showSettingsAlert();
								}
							}
							else if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
								new AlertDialog.Builder(activity)
							        .setTitle("Update Position")
							        .setMessage("Remarks:")
							        .setView(input)
							        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
							                Editable value = input.getText();
							                
											// A new tracker is created only after OK, so GPS is
											// not started for a cancelled dialog.
											PositionTrackerService tracker = new PositionTrackerService(getActivity());
											
											if (tracker.canGetLocation()) {
												if ("R".equals(RowUsers.getCurrentUser().getWebUserType())) {
													// Builds a single element such as <callin
													// movement_id="M1" order_id="O1"
													// call_date_time="..." remark="..." />.
													StringBuilder xmlData = new StringBuilder();
													
													xmlData.append("<callin ");
													xmlData.append("movement_id=\"").append(activity.getMove().getString("id")).append("\" ");
													xmlData.append("order_id=\"").append(activity.getMove().getFirstOrderId()).append("\" ");
													xmlData.append("call_date_time=\"").append(DataFormatter.dateXmlConvert(new Date())).append("\" ");
													// Remarks are user input and must be escaped for the XML attribute
													xmlData.append("remark=\"").append(TextUtils.htmlEncode(String.valueOf(value))).append("\" ");
													xmlData.append("/>");
													
													activity.sendCarrierPositionUpdate(tracker, xmlData.toString());
												}
												
												// Runs right after the task is queued, not after it
												// finishes.
												tracker.stopUsingGPS();
											}
											else {
												tracker.showSettingsAlert();
											}
							            }
							        })
							        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int whichButton) {
							            }
							        }).show();
							}
						}
					});
				}
				else {
					btnPositionUpdate.setVisibility(View.GONE);
				}
				
				if (order != null) {
					// A null META allows imaging, as with the screen check above.
					if (ContextWrapper.META == null || ContextWrapper.META.hasImagingPerms("orders")) {
						btnCaptureImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent captureImageIntent = new Intent(getActivity().getApplicationContext(), CreateImageActivity.class);
								// The image screen is given type "O" and the order's id.
								captureImageIntent.putExtra("type", "O");
								captureImageIntent.putExtra("id", order.getString("id"));
								startActivity(captureImageIntent);
							}
						});
					}
					else {
						btnCaptureImage.setVisibility(View.GONE);
					}
					
					btnCaptureSignature.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent captureSignatureIntent = new Intent(getActivity().getApplicationContext(), SignatureCaptureActivity.class);
							captureSignatureIntent.putExtra("move", ((MoveDetailsActivity ) getActivity()).getMove());
							captureSignatureIntent.putExtra("orderId", order.getString("id"));
					         
							// Started from the fragment, so the result for SIGNATURE_REQUEST comes
							// back through the fragment.
							startActivityForResult(captureSignatureIntent, SIGNATURE_REQUEST);
						}
					});
				}
				else {
					btnCaptureImage.setVisibility(View.GONE);
					btnCaptureSignature.setVisibility(View.GONE);
				}
			}
			else {
				btnPositionUpdate.setVisibility(View.GONE);
				btnCaptureImage.setVisibility(View.GONE);
				btnCaptureSignature.setVisibility(View.GONE);
			}
		}
	
		/**
		 * Scans the movement's orders in list order and returns the first whose id equals the
		 * stop's order_id. It returns null when the stop has no order_id or no order matches.
		 */
		private RowOrders getOrderForStop() {
			if (Util.isEmptyString(stop.getString("order_id"))) 
				return null;
			
			RowMovement move = ((MoveDetailsActivity ) getActivity()).getMove();
			List<RowOrders> orders = move.getOrders();
			for (RowOrders order : orders) {
				if (stop.getString("order_id").equals(order.getString("id"))) { 
					return order;
				}
			}
			
			return null;
		}
		
		/**
		 * Gets the device location and sends it with the stop id to /mileage/distanceToNext. The
		 * response body is used as the distance text.
		 */
		class GetDistanceToStopTask extends AsyncTask<String, Void, String> {
			String latitude;
			String longitude;
					
			@Override 
			protected String doInBackground(String... stopId) {
				String distance = null;
				
				try {
					PositionTrackerService tracker = new PositionTrackerService(getActivity());
					Location location = tracker.getLocation();
					
					// A latitude of exactly 0 is treated as no fix, so no request is sent and the
					// result is null.
					if (location != null && location.getLatitude() != 0) {
						latitude = String.valueOf(location.getLatitude());
						longitude = String.valueOf(location.getLongitude());
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("latitude", latitude);
						params.put("longitude", longitude);
						params.put("stopId", stopId[0]);
						
						HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/mileage/distanceToNext", params);
						// Codes 200 to 203 with a body are accepted. For example, 204 or 404
						// leaves the distance null.
						if (!request.isBodyEmpty() && request.code() < 204) {
							distance = request.body();
						}
					}
				}
				catch (Exception ex) {
					Log.d(Util.getTag(), "Could not get distance for current stop.");
				}
				
				return distance;
			}

			@Override
			protected void onPostExecute(String distance) {
				// The views are reset when the user has left the screen.
				if (tvDistanceToStop == null)
					return;
				if (!Util.isEmptyString(distance)) {
					// ".0" is appended to a server text with no decimal part. For example, a body
					// of "12" shows as "Distance to stop: 12.0".
					tvDistanceToStop.setText("Distance to stop: " + distance + (distance.contains(".") ? "" : ".0"));
				}
				else {
					tvDistanceToStop.setText("Distance to stop: *** UNAVAILABLE ***");
				}
			}
		}
		
		/**
		 * Keeps only notes whose comment_type is "DC" and joins their comments with a blank line
		 * between them. Notes "A" and "B" give "A", a blank line, then "B". An empty list or no DC
		 * notes gives "".
		 */
		private String formatNotes(List<TableRow> listNotes) {
			String dispatchComments = "";
		
			for (int i = 0; i < listNotes.size(); i++) {
				if (listNotes.get(i).getString("comment_type", "").equals("DC")) {
					if (!dispatchComments.isEmpty()) {
						dispatchComments += "\n\n";
					}
					
					dispatchComments += listNotes.get(i).getString("comments", "");
				}
			}
			
			return dispatchComments;
		}
		
		/**
		 * Prefers the notes already cached on the stop and calls the API only when they are
		 * missing.
		 */
		class DispatchCommentTask extends AsyncTask<Void, Void, String> {
			List<TableRow> listNotes = new ArrayList<TableRow>();
			
			boolean isNecessaryToHitApi = true;
		
			@Override
	        protected void onPreExecute() {
	            // Use cached stop notes first if they are available -- no API call
				if (stop.getChildRows().containsKey("stopNotes")) {
					listNotes = stop.getChildRows().get("stopNotes");

					tvStopNotesAll.setText(formatNotes(listNotes));
					
					// Clearing the flag makes doInBackground skip its work and onPostExecute skip
					// its write.
					isNecessaryToHitApi = false;
				}
			}
			
			@Override
			protected String doInBackground(Void... parms) {
				if (isNecessaryToHitApi) {
					if (stop.getChildRows().containsKey("stopNotes")) {
						listNotes = stop.getChildRows().get("stopNotes");
					}
					else {
						String stopId;
						
						try {
							// The id is URL-encoded for the path. If encoding fails, the raw id is
							// used.
							stopId = URLEncoder.encode(stop.getString("id"), "UTF-8");
						}
						catch (Exception ex) {
							stopId = stop.getString("id");
						}
						
						try {
							HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/stops/" + stopId + "/stopNotes", null);
							// An empty body or a failure leaves listNotes empty, so the notes view
							// is cleared.
							if (!request.isBodyEmpty()) {
								StopNoteParser parser = new StopNoteParser();
								listNotes = parser.parseDataSet(request.body());
							}
						}
						catch (Exception ex) {
							Log.d(Util.getTag(), "Could not get notes for current stop.");
						}
					}
				}
				
				// Formatting runs off the UI thread; only the resulting text is returned.
				return formatNotes(listNotes);
			}

			@Override
			protected void onPostExecute(String dispatchComment) {
				// When cached notes were shown in onPreExecute, the view is not written a second
				// time, nor when the user has left the screen and the views are reset.
				if (isNecessaryToHitApi && tvStopNotesAll != null) {
					tvStopNotesAll.setText(dispatchComment);
				}
			}
		}
	}
	
	/**
	 * An inner class, so startActivity and the toast use the enclosing activity.
	 */
	private class AddressClickListener implements View.OnClickListener {
		RowStop stop;
		
		AddressClickListener(RowStop stop) {
			this.stop = stop;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// For latitude "41.5" and longitude "-87.6" the URI is geo:0,0?q=41.5,-87.6, a map
				// query for that point.
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + stop.getString("latitude") + "," + stop.getString("longitude")));
				startActivity(i);
			}
			catch (Exception ex) {
				// Any failure, such as no app being able to handle the geo URI, is logged and
				// shown as a short toast instead of crashing.
				Log.d(Util.getTag(getApplicationContext()), ex.getMessage());
				
				Toast.makeText(MoveDetailsActivity.this, "Unable to show map position.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

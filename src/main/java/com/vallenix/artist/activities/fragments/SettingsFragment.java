/*
 * Builds the settings screen: it inflates the layout, wires each button to its handler and shows
 * the installed version name. The sign-in/log-out button changes its look and action depending on
 * whether a non-empty credentials string is stored in shared preferences. onResume refreshes the
 * switch image and language label from the DataManager singleton each time the screen returns.
 * Picking a language stores its code, sets two fields on the MainActivity singleton, then finishes
 * and restarts the host activity with its own intent. onDetach resets a menu icon on the host
 * activity.
 */
package com.vallenix.artist.activities.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.MusicViewFlowAdapter;
import com.vallenix.artist.adapters.PopupItemsListAdapter;
import com.vallenix.artist.adapters.PopupItemsListAdapter.PopupItem;
import com.vallenix.artist.managers.DataManager;

import fm.elissa.R;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements DataManager.DataLoadCallback
{
	public static final String TAG = "SettingsFragment";
	private ImageButton settings_social_post_on_facebook_btn;
	private Button settings_language_btn;
	private ImageButton settings_account_user_signout_btn;
	private Button settings_logout_btn;
	private TextView settings_version_value_textview;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.settings, container, false);
		settings_social_post_on_facebook_btn = (ImageButton) view.findViewById(R.id.settings_social_post_on_facebook_btn);

		settings_language_btn = (Button) view.findViewById(R.id.settings_language_btn);

		settings_account_user_signout_btn = (ImageButton) view.findViewById(R.id.settings_account_user_signout_btn);

		settings_logout_btn = (Button) view.findViewById(R.id.settings_logout_btn);

		// The empty-string default makes a missing key read as signed out, and the length check
		// treats a stored empty string the same way, so only a non-empty value counts as signed
		// in.
		String myCredentials = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("MyCredentials","");
		// Signed in: the button logs out, but only after the confirmation popup.
		if(myCredentials != null && myCredentials.length() >= 1)
		{
			settings_logout_btn.setBackgroundResource(R.drawable.setting_logout_btn);
			settings_logout_btn.setText(R.string.logOut);
			settings_logout_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					settings_account_logout_btn_click(v);
				}});

		}
		else
		{
			// Not signed in: the same button becomes a sign-in button and calls
			// MainActivity.deconnexion directly, with no confirmation popup.
			settings_logout_btn.setBackgroundResource(R.drawable.settings_login_button_bg_shape);
			settings_logout_btn.setText(R.string.signIn);
			settings_logout_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).deconnexion();
				}});

		}
		settings_social_post_on_facebook_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				settings_social_post_on_facebook_btn_click(v);
			}});
		settings_language_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				settings_language_btn_click(v);
			}});
		settings_account_user_signout_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				settings_account_user_signout_btn_click(v);
			}});
		settings_version_value_textview = (TextView) view.findViewById(R.id.settings_version_value_textview);
		PackageManager manager = getActivity().getPackageManager();
		// Any exception from the lookup, for example a missing package, leaves the text view with
		// whatever text the layout gave it.
		try {
			PackageInfo info = manager.getPackageInfo("fm.elissa", 0);
			String version = info.versionName;
			settings_version_value_textview.setText(version);
		} catch (Exception e) {}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Both settings are re-read on every resume, so changes made while the fragment was paused
		// show up. Any language code other than "ar" or "fr" falls back to the English label.
		if(DataManager.getInstance().isTriggerFacebookActivated())
			settings_social_post_on_facebook_btn.setImageResource(R.drawable.settings_switch_on_btn);
		else
			settings_social_post_on_facebook_btn.setImageResource(R.drawable.settings_switch_off_btn);

		if(DataManager.getInstance().getLanguage().equals("ar"))
			settings_language_btn.setText(R.string.arabic);
		else if(DataManager.getInstance().getLanguage().equals("fr"))
			settings_language_btn.setText(R.string.french);
		else
			settings_language_btn.setText(R.string.english);
	}

	/**
	 * Both callbacks are empty; nothing in this fragment passes itself to DataManager as a
	 * callback.
	 */
	@Override
	public void dataLoaded(Object data)
	{
	}

	@Override
	public void dataLoadingError(int error_code)
	{
	}

	/**
	 * The account sign-out button and the log-out button share the same confirmation path.
	 */
	public void settings_account_user_signout_btn_click(View view)
	{
		showPopupConfirmDisconnect();
	}

	public void settings_account_logout_btn_click(View view)
	{
		showPopupConfirmDisconnect();
	}

	public void settings_social_post_on_facebook_btn_click(View view)
	{
		try
		{
			// Reads the stored flag, writes its negation and swaps the switch image to match. Any
			// exception from DataManager is caught and ignored.
			boolean activated = DataManager.getInstance().isTriggerFacebookActivated();
			if(activated)
			{
				settings_social_post_on_facebook_btn.setImageResource(R.drawable.settings_switch_off_btn);
				DataManager.getInstance().setTriggerFacebookActivated(false);
			}
			else
			{
				settings_social_post_on_facebook_btn.setImageResource(R.drawable.settings_switch_on_btn);
				DataManager.getInstance().setTriggerFacebookActivated(true);
			}


		}catch(Exception ex){}

	}
	public void settings_language_btn_click(View v)
	{
		showPopupChoseLanguage();
	}
	/**
	 * The language is stored before the activity is finished and restarted. The two MainActivity
	 * fields and MusicViewFlowAdapter.firstLaunch are set before startActivity, so the restarted
	 * activity can read them. getActivity() still returns the host here because finish() does not
	 * detach the fragment at once.
	 */
	public void setLanguage(String language)
	{
		DataManager.getInstance().setLanguage(language);
		MainActivity.getInstance().adShown = true;
		MainActivity.getInstance().FirstActivityId = "SettingsActivity";
		getActivity().finish();
		MusicViewFlowAdapter.firstLaunch = false;
		startActivity(getActivity().getIntent());
	}
	public void showPopupConfirmDisconnect()
	{
		// The popup can be dismissed with back or an outside tap. Confirm runs deconnexion and
		// then dismisses; cancel only closes the dialog.
		final Dialog popupDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		popupDialog.setCancelable(true);
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setContentView(R.layout.confirm_popup);


		TextView areYouSure = (TextView)popupDialog.findViewById(R.id.confirm_message_textview);

		Button btn = (Button) popupDialog.findViewById(R.id.confirm_btn);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deconnexion();
				popupDialog.dismiss();
			}});
		Button btnCancel = (Button) popupDialog.findViewById(R.id.cancel_btn);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupDialog.cancel();
			}});
		btn.setText(R.string.confirm);
		btnCancel.setText(R.string.cancel);
		areYouSure.setText(getString(R.string.disconnetConfirmation));
		popupDialog.show();

	}
	public void deconnexion()
	{
		((MainActivity)getActivity()).deconnexion();

	}
	public void showPopupChoseLanguage()
	{
		// The order in which items are added fixes the codes: position 0 maps to "en", 1 to "ar"
		// and 2 to "fr". Reordering the items requires updating the click handler to match.
		final Dialog popupDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		popupDialog.setCancelable(true);
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.setContentView(R.layout.popup_dialog);

		TextView title = (TextView) popupDialog.findViewById(R.id.popup_options_title);
		title.setText(R.string.chooseLanguage);
		ListView listView = (ListView)popupDialog.findViewById(R.id.popupdialog_items_list);
		PopupItemsListAdapter dialogAdapter = new PopupItemsListAdapter(getActivity(),getActivity(),false);
		ArrayList<PopupItem> items = new ArrayList<PopupItem>();
		items.add(new PopupItem(getString(R.string.english)));
		items.add(new PopupItem(getString(R.string.arabic)));
		items.add(new PopupItem(getString(R.string.french)));

		dialogAdapter.setList(items);
		listView.setAdapter(dialogAdapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				// Any other position does nothing and leaves the dialog open.
				if(position == 0)
				{
					setLanguage("en");
					popupDialog.dismiss();
				}
				else if(position == 1)
				{
					setLanguage("ar");
					popupDialog.dismiss();
				}
				else if(position == 2)
				{
					setLanguage("fr");
					popupDialog.dismiss();
				}

			}
		});

		popupDialog.show();

	}
	@Override
	public void onDetach()
	{
		// The cast and field access throw if the fragment has no host or the host is not a
		// MainActivity. Any such exception is ignored so that super.onDetach still runs.
		try
		{
			((MainActivity)getActivity()).menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
		}
		catch(Exception ex)
		{}
		super.onDetach();
	}

}

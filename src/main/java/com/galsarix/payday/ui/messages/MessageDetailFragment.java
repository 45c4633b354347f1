/*
 * Shows one stored message in full. It loads the message using the id from the fragment arguments,
 * fills in the sender, date, type, body and replies, colours the header, toolbar and status bar by
 * the message's approval state, and tells the server the message was viewed. Attachments come from
 * a server call. Tapping one queues a download through the system download manager and records the
 * download id in downloadReferences. The broadcast receiver later matches completion broadcasts
 * against that map, Base64-decodes the content into the public Downloads folder and opens it in
 * another app. onCreateView runs its steps in a fixed order because every step after loading reads
 * the loaded message.
 */
package com.galsarix.payday.ui.messages;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.melnykov.fab.FloatingActionButton;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.messages.MessageDocumentItemResponse;
import com.galsarix.payday.api.dto.messages.MessageDocumentResponse;
import com.galsarix.payday.model.employee.Employee;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageReply;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.base.PaydayFragment;
import com.galsarix.payday.utils.DateToStringFormater;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailFragment extends PaydayFragment implements
		View.OnClickListener {
	/**
	 * Remembers which attachment a download belongs to and the file name it will be saved under,
	 * from the tap until the completion broadcast.
	 */
	private class DownloadEntity {

		public long attachmentId;
		public String filename;

		public DownloadEntity(long attachmentId, String filename) {
			this.attachmentId = attachmentId;
			this.filename = filename;
		}
	}

	/**
	 * Request code for the reply screen, checked in onActivityResult.
	 */
	private static final int REPLY = 1;
	private Message message;

	@InjectView(R.id.sender)
	TextView sender;

	@InjectView(R.id.sent_date)
	TextView createOn;

	@InjectView(R.id.message_type)
	TextView type;

	@InjectView(R.id.body)
	TextView body;

	@InjectView(R.id.attachments)
	LinearLayout attachmentsLayout;

	@InjectView(R.id.replies)
	LinearLayout repliesLayout;

	@InjectView(R.id.scrollView)
	ObservableScrollViewWithMultipleListeners scrollView;

	@InjectView(R.id.fab)
	FloatingActionButton floatingActionButton;

	@InjectView(R.id.btn_approve)
	FloatingActionButton floatingActionApproveButton;

	@InjectView(R.id.header)
	LinearLayout header;

	/**
	 * Argument key for the message's database id; MessagesFragment puts it and loadData reads it.
	 */
	public final static String MESSAGE_ID = "com.galsarix.payday.ui.messages.messageobject";
	// <Download ID, attachment>
	private Map<Long, DownloadEntity> downloadReferences = new HashMap<Long, DownloadEntity>();
	/**
	 * Receives every download-complete broadcast sent to the activity; only ids present in
	 * downloadReferences are handled, and all others are ignored.
	 */
	private BroadcastReceiver onDownloadCompleteBroadcastReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadReferences.containsKey(downloadId)) {
				Toast.makeText(context, getString(R.string.download_complete),
						Toast.LENGTH_LONG).show();

				// Removing the entry means a repeated broadcast for the same id is skipped; the
				// entry cannot be null here because containsKey just passed and put never stores
				// null.
				DownloadEntity item = removeDownloadReferenceFromList(downloadId);
				String filePath = generateFilePath(item.filename);
				StringBuffer fileContent = new StringBuffer("");

				// Find progress of particular attachment item and hide it
				int attachmentsCount = attachmentsLayout.getChildCount();
				// Rows are matched by the attachment id tag that fillAttachmentDetails stored as a
				// Long; the casts depend on each row root being a LinearLayout that holds an
				// R.id.file RelativeLayout.
				for (int i = 0; i < attachmentsCount; i++) {
					LinearLayout attachmentItem = (LinearLayout) attachmentsLayout
							.getChildAt(i);
					RelativeLayout attachmentItemNameLayout = (RelativeLayout) attachmentItem
							.findViewById(R.id.file);
					long attachmentId = (long) attachmentItemNameLayout
							.getTag(
									R.id.TAG_DOWNLOAD_REFERENCE_ID);
					if (item.attachmentId == attachmentId) {
						ProgressBar progress = (ProgressBar) attachmentItem.findViewById(R.id.progress);
						progress.setVisibility(View.INVISIBLE);
					}
				}

				// The order matters: the downloaded body is Base64 text, so it is read raw,
				// decoded to the real bytes, written to Downloads, and only then opened. I/O
				// errors are only printed.
				try {
					readFileData(downloadId, fileContent);
					byte[] decodedString = decodeBase64(fileContent);
					writeDataToFile(filePath, decodedString);
					openFilePathWithExternalApplication(filePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Guesses the MIME type from the file extension, so "report.pdf" gives "pdf" and then
		// application/pdf; an unknown extension gives a null type. If no app accepts the intent,
		// the exception is caught and printed.
		private void openFilePathWithExternalApplication(String filePath) {
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				File file = new File(filePath);
				Uri uri = Uri.fromFile(file);
				String extension = MimeTypeMap.getFileExtensionFromUrl(uri
						.toString());
				String mimetype = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);

				intent.setDataAndType(uri, mimetype);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both paths are made canonical and the target has to lie inside the Downloads directory.
		// A file name such as "../a.txt" resolves outside it and throws IOException before
		// anything is written. An existing file with the same name is overwritten.
		private void writeDataToFile(String filePath, byte[] decodedString)
				throws IOException {
			File downloadsDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
			File targetFile = new File(filePath).getCanonicalFile();
			if (!targetFile.getPath().startsWith(
					downloadsDir.getPath() + File.separator)) {
				throw new IOException("Invalid file name: " + filePath);
			}
			FileOutputStream fos = new FileOutputStream(targetFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(decodedString);
			bos.flush();
			bos.close();
		}

		// DEFAULT mode accepts line breaks in the encoded text.
		private byte[] decodeBase64(StringBuffer fileContent) {
			return Base64.decode(fileContent.toString(), Base64.DEFAULT);
		}

		// Each byte is appended as one char, which keeps the text intact because Base64 content is
		// plain ASCII.
		private void readFileData(long downloadId, StringBuffer fileContent)
				throws IOException, FileNotFoundException {
			DownloadManager downloadManager = (DownloadManager) getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			ParcelFileDescriptor file = downloadManager
					.openDownloadedFile(downloadId);
			FileInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(
					file);
			int read = 0;
			while ((read = fileInputStream.read()) != -1) {
				fileContent.append((char) read);
			}
		}

		// No checks happen here; writeDataToFile rejects names that resolve outside this
		// directory.
		private String generateFilePath(String filename) {
			return Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS)
					+ "/" + filename;
		}

		private DownloadEntity removeDownloadReferenceFromList(long downloadId) {
			return downloadReferences.remove(downloadId);
		}
	};

	/**
	 * setupView binds the views before anything uses them, and setupDao has to precede loadData. A
	 * database error logs and closes the host activity. A missing message returns the view
	 * unfilled and without the receiver registered, which onDestroy tolerates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = setupView(inflater, container);
		try {
			setupDao();
			loadData();
			setMessageTypeIconColor();
			loadAttachments();
			attachFloatingButtonToTheList();
			showMessageData();
			markMessageAsRead();
			markAsToBeApproved();
			registerDownloadCompleteBroadcastReciever();
		} catch (SQLException e) {
			Logger.error(e);
			getActivity().finish();
		} catch (PayDayException exception) {

		}
		return view;
	}

	private void setMessageTypeIconColor() {
		type.getCompoundDrawables()[0].setTint(getResources().getColor(getSecondaryColorId()));
	}

	/**
	 * Change UI according to the approval state of this message
	 */
	private void markAsToBeApproved() {
		// Three states: approval required and given gives green colours and hides the button;
		// required but not yet given gives orange and shows the button; not required gives the
		// default colours. The three change methods have identical bodies, and the colours differ
		// only because the colour getters switch on the same state.
		if (message.isRequireEmployeeApproval()) {
			if (message.isEmployeeApproved()) {
				changeColorManagerApproval();
				floatingActionApproveButton.setVisibility(View.GONE);
			} else {
				changeColourEmployeeApproval();
				floatingActionApproveButton.setVisibility(View.VISIBLE);
			}
		} else {
			changeColorNormal();
			floatingActionApproveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * setTint exists only from API 21, which is why the icon tint is guarded by the version check.
	 */
	private void changeTextColors(int textColorId, int secondaryTextColorId) {
		sender.setTextColor(getResources().getColor(textColorId));
		type.setTextColor(getResources().getColor(secondaryTextColorId));
		createOn.setTextColor(getResources().getColor(secondaryTextColorId));

		//Prepare icons tint color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			type.getCompoundDrawables()[0].setTint(getResources().getColor(secondaryTextColorId));
			createOn.getCompoundDrawables()[0].setTint(getResources().getColor(secondaryTextColorId));
		}
	}

	private void changeBackgroundColor(int headerBgColorId) {
		header.setBackgroundColor(getResources().getColor(headerBgColorId));
	}

	private void changeColorManagerApproval() {
		changeToolbarColour(getTintedBackgroundColorId(), getPrimaryColorId(),
				getPrimaryColorId());
		changeTextColors(getPrimaryColorId(), getSecondaryColorId());
		changeBackgroundColor(getTintedBackgroundColorId());
	}

	private void changeColourEmployeeApproval() {
		changeToolbarColour(getTintedBackgroundColorId(), getPrimaryColorId(),
				getPrimaryColorId());
		changeTextColors(getPrimaryColorId(), getSecondaryColorId());
		changeBackgroundColor(getTintedBackgroundColorId());
	}

	private void changeColorNormal() {
		changeToolbarColour(getTintedBackgroundColorId(), getPrimaryColorId(),
				getPrimaryColorId());
		changeTextColors(getPrimaryColorId(), getSecondaryColorId());
		changeBackgroundColor(getTintedBackgroundColorId());
	}

	/**
	 * setStatusBarColor only takes effect with system bar backgrounds drawn and translucent status
	 * cleared, so both flags are set first. The host has to be a PaydayActivity with a support
	 * action bar. The menu icon is recoloured to match the title.
	 */
	private void changeToolbarColour(int toolbarColorId, int statusBarColorId,
			int titleColorId) {
		Window window = getActivity().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(this.getResources().getColor(statusBarColorId));
		Toolbar toolbar = ((PaydayActivity) getActivity()).getToolbar();
		toolbar.setTitleTextColor(this.getResources().getColor(titleColorId));
		toolbar.setBackgroundColor(this.getResources().getColor(toolbarColorId));
		
		ActionBar actionBar = ((PaydayActivity) getActivity()).getSupportActionBar();
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_menu);
		drawable.setColorFilter(this.getResources().getColor(titleColorId),
				PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(drawable);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Puts back the default toolbar and status bar colours so the next screen does not keep
		// this message's state colours.
		changeToolbarColour(R.color.secondary, R.color.primary, R.color.primary);
	}

	/**
	 * Attach listener to the scrollView to hide/show the button when the list
	 * is scrolled and attach fab to list
	 */
	private void attachFloatingButtonToTheList() {
		// One listener drives both buttons, using the scroll threshold from the dimension
		// resource; each button is also attached to the same scroll view.
		ScrollViewScrollDetectorForMultipleButtonsImpl scrollListener = new ScrollViewScrollDetectorForMultipleButtonsImpl();
		scrollListener.addFloatingButton(floatingActionButton);
		scrollListener.addFloatingButton(floatingActionApproveButton);
		scrollListener.setScrollThreshold(getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));
		this.scrollView.attachListener(scrollListener);

		floatingActionButton.attachToScrollView(scrollView);
		this.floatingActionApproveButton.attachToScrollView(scrollView);
	}

	/**
	 * PUTs to /message/{user}/{id}/viewmessage with no parameters or body. This happens every time
	 * the view is created, whether or not the message is already read. On failure nothing changes
	 * locally.
	 */
	private void markMessageAsRead() throws SQLException {
		String method = "/message/" + PaydayApiClient.getUsername() + "/"
				+ message.getId() + "/viewmessage";

		PaydayAsyncClient.put(context, method, null, null,
				new PaydayHttpResponse(getContext()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							// The read flag is saved to the local database only after the server
							// accepts the call.
							message.setUnread(false);
							messagesDao.update(message);
						} catch (SQLException e) {
							Logger.error(e);
							getActivity().finish();
						}
					}

					@Override
					public void onFail(int statusCode, String error,
							Throwable t) {

					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity()
					.unregisterReceiver(onDownloadCompleteBroadcastReciever);
		} catch (IllegalArgumentException e) {
			// Receiver was never registered because loading the message failed
		}
	}

	/**
	 * Install listener that will be informed if files is downloaded
	 */
	private void registerDownloadCompleteBroadcastReciever() {
		// Registered on the activity, and paired with the unregister in onDestroy.
		IntentFilter filters = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		getActivity()
				.registerReceiver(onDownloadCompleteBroadcastReciever, filters);
	}

	/**
	 * Both dialog buttons approve the message; the choice only decides whether a notification is
	 * sent. Approval is skipped only when the dialog is cancelled with back or an outside tap.
	 */
	public void onApproveMessagePressed() {
		new MaterialDialog.Builder(getActivity())
				.title(R.string.send_notification)
				.positiveText(R.string.yes)
				.negativeText(R.string.no)
				.cancelable(true)
				.callback(
						new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								approveMessage(true);
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								approveMessage(false);
							}
						}).show();
	}

	/**
	 * PUTs the JSON {"SendNotification":true} or {"SendNotification":false} to
	 * /message/{user}/RecieverApproveMessage/{id}. UTF-8 is always available in Java, so the
	 * encoding catch is not expected to run. On success only the button is hidden, and the stored
	 * message and colours are left as they are.
	 */
	private void approveMessage(boolean notification) {
		String method = "/message/" + PaydayAsyncClient.getUsername()
				+ "/RecieverApproveMessage/" + message.getId();

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("SendNotification", notification);
		String jsonBody = new GsonBuilder().create().toJson(body);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonBody.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException exception) {
			throw new RuntimeException(exception);
		}

		PaydayAsyncClient.put(getActivity(), method, null, entity,
				new PaydayHttpResponse(getContext()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						floatingActionApproveButton.setVisibility(View.GONE);
						Toast.makeText(
								getActivity(),
								getString(R.string.message_approved),
								Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFail(int statusCode, String error, Throwable t) {
						Toast.makeText(getActivity(),
								"Failed to approve message.",
								Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * The server is asked only when the message reports at least one document. Each returned item
	 * becomes a row; on failure the list stays empty.
	 */
	private void loadAttachments() {
		if (message.getCountMessageDocuments() > 0) {
			String method = "/MessageDocument/"
					+ PaydayAsyncClient.getUsername() + "/" + message.getId();

			PaydayAsyncClient.get(getActivity(), method, null,
					new PaydayHttpResponse(getContext()) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							List<MessageDocumentItemResponse> attachments = deserializeServerAnswer(response);
							for (MessageDocumentItemResponse item : attachments) {
								addAttachmentItem(item);
							}
						}

						@Override
						public void onFail(int statusCode, String error,
								Throwable t) {

						}
					});
		}
	}

	/**
	 * Passes "Payday" as the recipient when the message has no sender; the result comes back in
	 * onActivityResult under REPLY.
	 */
	public void replyToMessage() {
		Intent intent = new Intent(context, QuickReplyActivity.class);
		intent.putExtra("repliedMessageId", message.getId());
		intent.putExtra(
				"recipientName",
				(message.getSender() != null) ? message.getSender()
						.getUserNameOrPayday() : "Payday");
		startActivityForResult(intent, REPLY);
	}

	/**
	 * On a successful reply, the message is reloaded from the database and only the replies list
	 * is rebuilt; the header and body are not refreshed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REPLY && resultCode == Activity.RESULT_OK) {
			try {
				loadData();
				fillReplies();
			} catch (SQLException e) {
				Logger.error(e);
			} catch (PayDayException e) {
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflated with a null parent, so the layout params are given when the row is added: full
	 * width, height wrapping the content.
	 */
	private void addAttachmentItem(MessageDocumentItemResponse item) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.attachment_item, null);
		fillAttachmentDetails(item, itemView);
		attachmentsLayout.addView(itemView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The two tags are read back by onClick and the download receiver: the attachment id as a Long
	 * and the file name to save under.
	 */
	private void fillAttachmentDetails(MessageDocumentItemResponse item,
			View itemView) {
		RelativeLayout filenameView = (RelativeLayout) itemView
				.findViewById(R.id.file);
		filenameView.setOnClickListener(this);
		filenameView.setTag(R.id.TAG_DOWNLOAD_REFERENCE_ID, Long.valueOf(item.id));
		filenameView.setTag(R.id.TAG_DOWNLOAD_FILENAME, item.fileName);
		TextView textView = (TextView) filenameView.findViewById(R.id.filename);
		textView.setText(item.fileName);
	}

	private List<MessageDocumentItemResponse> deserializeServerAnswer(
			byte[] response) {
		// The bytes are turned into a string with the platform default charset before Gson maps
		// them.
		return new Gson().fromJson(new String(response),
				MessageDocumentResponse.class).items;
	}

	/**
	 * getLong returns 0 when the key is absent, so a missing argument queries id 0. Any id with no
	 * stored row throws PayDayException.
	 */
	private void loadData() throws SQLException, PayDayException {
		Long id = getArguments().getLong(MESSAGE_ID);
		message = messagesDao.queryForId(id);

		if (message == null) {
			throw new PayDayException("Null message");
		}
	}

	/**
	 * Has to run before loadData, which reads messagesDao.
	 */
	private void setupDao() {
		messagesDao = getHelper().getDaoWithRuntimeException(Message.class);
		employeeDao = getHelper().getDaoWithRuntimeException(Employee.class);
	}

	Dao<Message, Long> messagesDao;
	Dao<Employee, Long> employeeDao;

	/**
	 * The view is inflated without being attached, because the fragment manager attaches it.
	 * Injection binds the annotated fields.
	 */
	private View setupView(LayoutInflater inflater, ViewGroup container) {
		setHasOptionsMenu(true);
		getActivity().setTitle("Message");
		View view = inflater.inflate(R.layout.fragment_message_detail,
				container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	private void showMessageData() throws SQLException {
		fillSender();
		fillCreatedOn();
		fillType();
		fillBody();
		fillReplies();
	}

	private void fillSender() {
		if (message.getSender() != null) {
			sender.setText(message.getSender().getFullName());
		} else {
			sender.setText("Payday");
		}

	}

	/**
	 * Clearing first lets this run again after a reply without duplicating rows. Replies flagged
	 * as only for Payday are never shown.
	 */
	private void fillReplies() {
		repliesLayout.removeAllViews();
		for (MessageReply reply : message.getReplies()) {
			if (!reply.isOnlyForPayDay()) {
				addReply(reply);
			}
		}
	}

	private void addReply(MessageReply reply) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View replyView = inflater.inflate(R.layout.message_reply_item, null);
		fillReplyDetails(reply, replyView);
		changeReplyHeaderColors(replyView);
		repliesLayout.addView(replyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Reply headers follow the same approval-state colours as the message header.
	 */
	private void changeReplyHeaderColors(View replyView) {
		replyView.findViewById(R.id.header).setBackgroundColor(
				getResources().getColor(getTintedBackgroundColorId()));
		((TextView) replyView.findViewById(R.id.sender)).setTextColor(
				getResources().getColor(getPrimaryColorId()));
		TextView sentDateTextView = ((TextView) replyView
				.findViewById(R.id.sent_date));

		//Change text colour, and the icon tint on Lollipop and later
		sentDateTextView.setTextColor(getResources().getColor(
				getSecondaryColorId()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sentDateTextView.getCompoundDrawables()[0].setTint(getResources()
					.getColor(getSecondaryColorId()));
		}
	}

	/**
	 * Payday replies show the string resource as the sender. Reply dates include the time, while
	 * the message date in fillCreatedOn shows only the date.
	 */
	private void fillReplyDetails(MessageReply reply, View replyView) {
		TextView who = (TextView) replyView.findViewById(R.id.sender);
		if (reply.isPayDayReply()) {
			who.setText(R.string.payday);
		} else {
			who.setText(reply.getSender().getFullName());
		}

		TextView sentDateTextView = ((TextView) replyView
				.findViewById(R.id.sent_date));
		String operationDate = DateToStringFormater.formatDateAndTimeShort(
				getActivity(), reply.getSentDate());
		sentDateTextView.setText(operationDate);
		sentDateTextView.getCompoundDrawables()[0].setTint(getResources()
				.getColor(getSecondaryColorId()));

		((TextView) replyView.findViewById(R.id.body)).setText(Html
				.fromHtml(reply.getBody()));
	}

	/**
	 * The body is stored as HTML and rendered with its markup.
	 */
	private void fillBody() {
		body.setText(Html.fromHtml(message.getBody()));
	}

	private void fillType() {
		type.setText(message.getMessageType().getName());
	}

	private void fillCreatedOn() {
		String operationDate = DateToStringFormater.formatDate(getActivity(),
				message.getSentDate());
		createOn.setText(operationDate);
	}

	/**
	 * The view is the R.id.file layout from fillAttachmentDetails, so the progress bar has to sit
	 * inside it; the receiver later finds the same bar from the row.
	 */
	@Override
	public void onClick(View view) {
		// Download file
		Long attachmentId = (Long) view
				.getTag(R.id.TAG_DOWNLOAD_REFERENCE_ID);

		String filename = (String) view.getTag(R.id.TAG_DOWNLOAD_FILENAME);

		// Show progress
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		downloadAndDisplayAttachment(attachmentId, filename);
	}

	/**
	 * Every tap starts a new download with its own id, so two taps on one attachment are tracked
	 * and completed separately.
	 */
	private void downloadAndDisplayAttachment(Long attachmentId, String filename) {
		String method = "/MessageDocument/" + PaydayAsyncClient.getUsername()
				+ "/" + message.getId() + "/" + attachmentId + "/download";
		long downloadReferenceId = PaydayApiClient.createDownloadManager(
				getActivity(), method);

		// Remember file id
		downloadReferences.put(downloadReferenceId, new DownloadEntity(
				attachmentId, filename));
	}

	/**
	 * The three colour getters share the approval switch. For example, a message that requires
	 * approval but is not yet approved gets orange, light orange and very light orange.
	 */
	public int getPrimaryColorId() {
		if (message.isRequireEmployeeApproval()) {
			if (message.isEmployeeApproved()) {
				return R.color.payday_bright_green;
			} else {
				return R.color.payday_orange;
			}
		} else {
			return R.color.primary;
		}
	}

	public int getSecondaryColorId() {
		if (message.isRequireEmployeeApproval()) {
			if (message.isEmployeeApproved()) {
				return R.color.payday_bright_light_green;
			} else {
				return R.color.payday_light_orange;
			}
		} else {
			return R.color.payday_light_green_for_text;
		}
	}

	private int getTintedBackgroundColorId() {
		if (message.isRequireEmployeeApproval()) {
			if (message.isEmployeeApproved()) {
				return R.color.payday_very_light_green;
			} else {
				return R.color.payday_very_light_orange;
			}
		} else {
			return R.color.secondary;
		}
	}
}

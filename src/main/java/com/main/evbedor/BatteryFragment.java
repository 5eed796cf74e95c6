/*
 * Lists running user apps with a figure derived from each one's private memory, lets the user tick
 * apps and kill their background processes, and shows a filtered battery event log read from
 * LogDatabase. onCreateView and the lifecycle callbacks rebuild mList through initDatas, then
 * attach one of two adapters that sort mList by that figure, descending or ascending as the static
 * sort_flag says. For the log, the full log cursor is wrapped by TimeDeltaCursor, which adds a
 * computed time_delta column, and that is wrapped by FilteredCursor, which hides rows whose kind
 * is switched off in activity.settings. A bound BatteryInfoService messages back through
 * MessageHandler, and each update requeries the filtered cursor so an open log dialog refreshes.
 */
package com.main.evbedor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.evbedor.clearcache.activity.CleanerActivity;
import com.evbedor.historyfunctionality.BatteryInfoService;
import com.evbedor.historyfunctionality.LogDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as click listener for the two optimize tiles and the apps label, and as item listener for
 * the process list, so onClick switches on the view id.
 */
public class BatteryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String SCREEN_CLASS_NAME = "com.android.settings.RunningServices";
	/**
	 * Copy of SDK_INT taken in onCreateView; initDatas and onClick compare it with version codes,
	 * so it must be set before either runs.
	 */
	int currentapiVersion;
	private View rootView;
	protected List<Model> mList;
	public static boolean exclude_flag=false;
	protected TextView mTxttotMemoryuse, mTxtfreeMemoryuse,mtextopticlr,mtextsmopticlr,mTxtemptysize;
	TextView sorting;
	protected ProgressBar mPgbMemoryUsed;
	protected ListView mLstAppRuning;
	/**
	 * Last Model built or bound; initDatas and both adapters overwrite it, and onClick for
	 * R.id.apps reads it.
	 */
	Model data;
	SpeedupHolder holder;
	/**
	 * 1 means descending (Tosort, SpeedupListAdapter) and 2 means ascending (TosortOrder,
	 * SpeedupListAdapterSort); static, so the choice outlives this fragment instance.
	 */
	static int sort_flag=1;
	/**
	 * elapsedRealtime of the last checked item handled in onClick; together with THRESHOLD_MILLIS
	 * it keeps one tap from opening more than one confirm dialog.
	 */
	private long lastClickMillis;
	private ProgressDialog pDialog;
	boolean flag=true;
	RelativeLayout sopti, opti;
	protected SpeedupListAdapter mLstAdapter;
	protected SpeedupListAdapterSort mLstAdaptersort;
	protected ActivityManager mActivityMgr;
	protected PackageManager mPackageMgr;
	PackageManager pm;
	private Handler myHandler;
	/**
	 * sp_apps holds the key_apps set that is read into set; settings is the Excludelist file whose
	 * myStrings set becomes listArray.
	 */
	SharedPreferences sp_apps, settings;
	Intent intent ;
	BroadcastReceiver pReciver;
	/**
	 * Gets every non-system package name seen by initDatas, before exclusions, and is appended to
	 * on each refresh without being cleared.
	 */
	ArrayList<String> aList = new ArrayList<String>();
	/**
	 * Upper bound handed to getRunningServices; services past it are not counted in any
	 * serviceNum.
	 */
	protected static final int SERVICES_NUM_MAX = 1000;
	LinearLayout noapps;
	SharedPreferences.Editor editor;
	/**
	 * Package names read from key_apps; null when the key is absent, since null is the default
	 * passed.
	 */
	Set<String> set;
	Set<String> myStrings;
	AlertDialog alert_select;
	private static final long THRESHOLD_MILLIS = 1000;

	private List<ResolveInfo> allowInfoList;
	ArrayList<String> listArray;
	public AlertDialog alert;
	public LogDatabase logs;

	/**
	 * Unfiltered log rows from LogDatabase; owned here, closed on a full reload and in onDestroy.
	 */
	private Cursor completeCursor;
	// Allows for filtering of data without removing the lines containing the
	// filtered data
	// from the main cursor, so it can still be referenced.
	private Cursor filteredCursor;
	private Cursor timeDeltaCursor;
	/**
	 * Set when getAllLogs returns null; then no cursors exist, the service is not bound and
	 * showLog returns at once.
	 */
	private boolean noDB;

	/**
	 * Set in onCreate; static so the static ConfigureLogFilterDialogFragment can reach settings,
	 * res and str, which means that dialog must not be built before this fragment's onCreate has
	 * run.
	 */
	private static MainActivity activity;

	// Communication with the log writer service:
	private BatteryInfoService.RemoteConnection serviceConnection;
	/**
	 * True from the moment a bind is requested until onDestroy unbinds; MessageHandler drops every
	 * message while it is false.
	 */
	private boolean serviceConnected;
	private final Messenger messenger = new Messenger(new MessageHandler());
	/**
	 * Set only when message 0 arrives from the service; sendServiceMessage needs it to be
	 * non-null.
	 */
	private Messenger serviceMessenger;

	/**
	 * Flags 0 leave out BIND_AUTO_CREATE, so the bind does not start BatteryInfoService itself; it
	 * connects once the service is running. The guard keeps a second call from binding twice.
	 */
	public void bindService() {
		if (!serviceConnected) {
			Intent biServiceIntent = new Intent(activity.context,
					BatteryInfoService.class);
			serviceConnection = new BatteryInfoService.RemoteConnection(
					messenger);
			activity.context.bindService(biServiceIntent, serviceConnection, 0);
			serviceConnected = true;
		}
	}

	/**
	 * replyTo lets the service answer on messenger. A RemoteException, for example when the
	 * service process has died, is dropped, so the message is simply lost.
	 */
	private void sendServiceMessage(int what) {
		Message outgoing = Message.obtain();
		outgoing.what = what;
		outgoing.replyTo = messenger;
		try {
			serviceMessenger.send(outgoing);
		} catch (RemoteException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		rootView = inflater.inflate(R.layout.speedup, container, false);
		// Boot-completed intent used by initDatas to list that broadcast's receivers into
		// allowInfoList.
		intent= new Intent(Intent.ACTION_BOOT_COMPLETED);
		sorting=(TextView) rootView.findViewById(R.id.perce);
		sp_apps = getActivity().getSharedPreferences("app_names",
				Context.MODE_PRIVATE);
		settings = getActivity().getSharedPreferences("Excludelist",
				Context.MODE_PRIVATE);
		noapps = (LinearLayout) rootView.findViewById(R.id.noappslay);
		editor = settings.edit();
		set = sp_apps.getStringSet("key_apps", null);
		myStrings = settings.getStringSet("myStrings", new HashSet<String>());
		listArray = new ArrayList<String>(myStrings);
		initViews();
		initDatas();
		initAdapters();
		// Each tap flips sort_flag and swaps in the other adapter. Both adapters also sort mList
		// inside getView, so the sort here only keeps mList ordered for code that reads it
		// directly.
		sorting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sort_flag==1)
				{
					initAdaptersSort();
					Toast.makeText(getActivity(),
							"CPU Usage Ascending Order", Toast.LENGTH_LONG).show();
					{
						if (mList != null)
							Collections.sort(mList, new TosortOrder());
						if (mLstAdapter != null)
							mLstAdapter.notifyDataSetChanged();
					}
					sort_flag=2;
				}
				else
				{
					initAdapters();
					Toast.makeText(getActivity(),
							"CPU Usage Descending Order", Toast.LENGTH_LONG).show();
					
						if (mList != null)
							Collections.sort(mList, new Tosort());
						if (mLstAdapter != null)
							mLstAdapter.notifyDataSetChanged();
					
					sort_flag=1;
				}
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();

		setHasOptionsMenu(true);
		// The fragment is retained across configuration changes, so the database, cursors and
		// service binding built below survive a rotation instead of being rebuilt.
		setRetainInstance(true);

		logs = new LogDatabase(activity.context);
		completeCursor = logs.getAllLogs(false);

		if (completeCursor == null) {
			noDB = true;
			return;
		}

		// Layer the filtering of date information and the filtering of log
		// types:
		timeDeltaCursor = new TimeDeltaCursor(completeCursor);
		// FilteredCursor wraps the TimeDeltaCursor, not the raw cursor, so the computed time_delta
		// column stays reachable through the filtered view.
		filteredCursor = new FilteredCursor(timeDeltaCursor);

		serviceConnection = new BatteryInfoService.RemoteConnection(messenger);
		bindService();
	}

	/**
	 * @param newQuery
	 *            true - completely requery and replace the data set. false -
	 *            requery the filtered cursor to display new information.
	 */
	public void reloadList(Boolean newQuery) {
		// Needs the cursors onCreate built, so the database must have been found. A false requery
		// runs down the chain: FilteredCursor.requery calls TimeDeltaCursor.requery, which
		// requeries the log and regenerates the deltas, and only then does the filter rerun over
		// the fresh rows.
		if (newQuery) {
			completeCursor.close();
			// reversed is handed to getAllLogs, so the new cursor may come in either order;
			// TimeDeltaCursor works out the order itself.
			completeCursor = logs.getAllLogs(reversed);

			timeDeltaCursor = new TimeDeltaCursor(completeCursor);
			filteredCursor = new FilteredCursor(timeDeltaCursor);
		} else {
			filteredCursor.requery();
		}
		// logAdapter exists only after showLog has run; swapping in filteredCursor matters after a
		// full reload, where the cursor object itself was replaced.
		if (logAdapter != null) {
			logAdapter.swapCursor(filteredCursor);
			logAdapter.notifyDataSetChanged();
		}
	}

	private CursorAdapter logAdapter;

	/**
	 * Shows the filtered log, one line a row: time, level, kind and, where there is one, the time
	 * since the last opposite event.
	 */
	public void showLog() {
		if (noDB)
			return;
		// Row labels indexed by kind in bindView; the array must follow the order named in the
		// comment there.
		final String[] kinds = activity.res.getStringArray(R.array.log_filters);
		final SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm");
		logAdapter = new CursorAdapter(activity, filteredCursor, 0) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(
						android.R.layout.simple_list_item_1, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				int[] s = LogDatabase.decodeStatus(cursor.getInt(cursor
						.getColumnIndexOrThrow("status")));
				// log_filters order: plugged in, unplugged, charging, discharging, full, unknown
				int kind = s[0] == 5 ? 4 : s[0] == 0 ? 1 + 2 * s[2] : s[0] == 2 ? 2 * s[2] : 5;
				// -1 from TimeDeltaCursor means no earlier opposite event; otherwise the value is
				// milliseconds, shown in seconds, so a 4000 ms gap reads 00:04.
				long delta = cursor.getLong(cursor
						.getColumnIndexOrThrow(TimeDeltaCursor.KEY_TIME_DELTA));
				((TextView) view).setText(format.format(cursor.getLong(cursor
						.getColumnIndexOrThrow("time")))
						+ "  "
						+ cursor.getInt(cursor.getColumnIndexOrThrow("level"))
						+ "%  "
						+ kinds[kind]
						+ (delta == -1 ? "" : "  after "
								+ DateUtils.formatElapsedTime(delta / 1000)));
			}
		};
		// The dialog has no item click handler and only displays rows; logAdapter stays set after
		// it closes so reloadList can keep updating it.
		new AlertDialog.Builder(activity).setTitle(R.string.battery_log)
				.setAdapter(logAdapter, null).show();
	}

	/**
	 * Looks up widgets in rootView and wires the two tiles and the apps label to onClick; onResume
	 * and onPause call it again, which rebinds the same views.
	 */
	private void initViews() {

		mTxttotMemoryuse = (TextView) rootView
				.findViewById(R.id.tot_memoryuse_hardware);
		mTxtfreeMemoryuse = (TextView) rootView
				.findViewById(R.id.free_memoryuse_hardware);
		mPgbMemoryUsed = (ProgressBar) rootView
				.findViewById(R.id.pgb_memoryused_percent_hardware);
		mtextopticlr = (TextView) rootView.findViewById(R.id.optitxt);
		mtextsmopticlr = (TextView) rootView.findViewById(R.id.smoptitxt);
		mTxtemptysize = (TextView) rootView.findViewById(R.id.apps);
		sopti = (RelativeLayout) rootView.findViewById(R.id.smopti);
		opti = (RelativeLayout) rootView.findViewById(R.id.opti);
		// Listener
		sopti.setOnClickListener(this);
		opti.setOnClickListener(this);
		mTxtemptysize.setOnClickListener(this);
		mLstAppRuning = (ListView) rootView
				.findViewById(R.id.lst_softlist_hardware);
	}

	/**
	 * Rebuilds mList from scratch and refreshes the memory summary. For each running non-system
	 * process it makes a Model, adds it, then removes it again if it is on the exclude list, is
	 * this app, has a private dirty total under 3072 or over 300000 kB, or, on LOLLIPOP and later,
	 * is in the key_apps set. Every caller follows it with initAdapters or initAdaptersSort,
	 * because an adapter keeps the list it saw when built.
	 */
	@SuppressLint("NewApi")
	private void initDatas() {
		mActivityMgr = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningAppProcessInfo> appInfos = mActivityMgr
				.getRunningAppProcesses();
		final List<ActivityManager.RunningServiceInfo> runningServiceInfos = mActivityMgr
				.getRunningServices(SERVICES_NUM_MAX);

		mPackageMgr = getActivity().getPackageManager();

		mList = new ArrayList<Model>();

		pm = getActivity().getPackageManager();

		allowInfoList = mPackageMgr.queryBroadcastReceivers(intent,
				PackageManager.GET_SERVICES);
		
		
		// From LOLLIPOP on, processes come from the AndroidProcesses library; earlier releases use
		// the list from ActivityManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			List<AndroidAppProcess> processes = AndroidProcesses
					.getRunningAppProcesses();
			PackageInfo pkgInfo;
			for (AndroidAppProcess info : processes) {
				try {
					// The process name is looked up as a package name; a name that is not a
					// package, such as one with a ":" suffix, throws NameNotFoundException and the
					// catch below skips that process.
					pkgInfo = mPackageMgr.getPackageInfo(info.name,
							PackageManager.GET_ACTIVITIES);
					ApplicationInfo app = pkgInfo.applicationInfo;
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

						data = new Model();
						data.packageName = info.name;
						aList.add(data.packageName);
						data.icon = mPackageMgr.getApplicationIcon(app);
						data.label = mPackageMgr.getApplicationLabel(app)
								.toString();
						data.date = pkgInfo.lastUpdateTime;
						// serviceNum counts running services sharing this process's uid, so apps
						// under one shared uid each get the same count.
						for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
							if (info.uid == runningServiceInfo.uid) {
								data.serviceNum++;
							}
						}
						Debug.MemoryInfo[] memoryInfos = mActivityMgr
								.getProcessMemoryInfo(new int[] { info.pid });
						// nativePss is in kB; it is stored in memory but not shown by the
						// adapters.
						data.memory = memoryInfos[0].nativePss;
						mList.add(data);
						DecimalFormat decim = new DecimalFormat("#.#");
						// getTotalPrivateDirty is in kB and is divided by 3072 with integer
						// division before formatting, so the result is whole: 7000 kB gives 2,
						// which "#.#" formats as "2" and parses back to 2.0.
						data.percentage = Double.parseDouble(decim
								.format(memoryInfos[0].getTotalPrivateDirty() / 3072));
						// Skip apps on the exclude list
						for (int i = 0; i < listArray.size(); i++) {
							if (data.packageName.equals(listArray.get(i))) {
								// Each removal takes data out by identity; once an earlier check
								// has removed it, a later matching removal finds nothing and
								// changes nothing.
								mList.remove(data);
								break;
							}

						}
						if (data.packageName.equals(getActivity()
								.getPackageName())) {
							mList.remove(data);
						}
						// Range in kB: 3072 kB is 3 MiB and 300000 kB about 293 MiB; processes
						// outside it are not listed.
						if ((memoryInfos[0].getTotalPrivateDirty() < 3072)
								|| (memoryInfos[0].getTotalPrivateDirty() > 300000)) {
							mList.remove(data);

						}
						if (data.packageName.equals("com.main.evbedor"))
						{
							mList.remove(data);
						}
						// Apps in the key_apps set are also hidden, matched without regard to
						// case.
						for (String bootApp : set) {
							if (data.packageName.equalsIgnoreCase(bootApp)) {
								mList.remove(data);
							}
						}
					}

				} catch (Exception e) {
				}
			}
				// Used memory is total minus available, both shown in bytes; the progress bar
				// works in KiB so the values fit in an int: a 2 GiB total gives a max of 2097152.
				ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
				mActivityMgr.getMemoryInfo(outInfo);

				// On JELLY_BEAN and below the total comes from /proc/meminfo through
				// getTotalMemory; later releases use MemoryInfo.totalMem.
				if (currentapiVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mTxttotMemoryuse.setText(getString(R.string.Total_memory,
							Formatter.formatFileSize(getActivity(),
									getTotalMemory() - outInfo.availMem)));
					mTxtfreeMemoryuse.setText(getString(R.string.Free_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.availMem)));
					mPgbMemoryUsed.setMax((int) (getTotalMemory() / 1024));
					mPgbMemoryUsed.setProgress((int) ((getTotalMemory() - outInfo.availMem) / 1024));
				} else {
					mTxttotMemoryuse.setText(getString(R.string.Total_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.totalMem - outInfo.availMem)));
					mTxtfreeMemoryuse.setText(getString(R.string.Free_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.availMem)));
					mPgbMemoryUsed.setMax((int) (outInfo.totalMem / 1024));
					mPgbMemoryUsed.setProgress((int) ((outInfo.totalMem - outInfo.availMem) / 1024));
				}

		} else {

			// Same building and filtering as the LOLLIPOP branch, except the key_apps check is
			// absent and only NameNotFoundException is caught.
			for (ActivityManager.RunningAppProcessInfo info : appInfos) {
				try {
					PackageInfo pkgInfo = mPackageMgr.getPackageInfo(
							info.processName, PackageManager.GET_ACTIVITIES);
					ApplicationInfo app = pkgInfo.applicationInfo;
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

						data = new Model();
						data.packageName = info.processName;
						aList.add(data.packageName);
						data.icon = mPackageMgr.getApplicationIcon(app);
						data.label = mPackageMgr.getApplicationLabel(app)
								.toString();
						data.date = pkgInfo.lastUpdateTime;
						for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
							if (info.uid == runningServiceInfo.uid) {
								data.serviceNum++;
							}
						}
						Debug.MemoryInfo[] memoryInfos = mActivityMgr
								.getProcessMemoryInfo(new int[] { info.pid });
						data.memory = memoryInfos[0].nativePss;
						mList.add(data);
						DecimalFormat decim = new DecimalFormat("#.#");
						data.percentage = Double.parseDouble(decim
								.format(memoryInfos[0].getTotalPrivateDirty() / 3072));
						// Skip apps on the exclude list
						for (int i = 0; i < listArray.size(); i++) {
							if (data.packageName.equals(listArray.get(i))) {
								mList.remove(data);
								break;
							}

						}
						if (data.packageName.equals(getActivity()
								.getPackageName())) {
							mList.remove(data);
						}
						if ((memoryInfos[0].getTotalPrivateDirty() < 3072)
								|| (memoryInfos[0].getTotalPrivateDirty() > 300000)) {
							mList.remove(data);

						}
						if (data.packageName.equals("com.main.evbedor"))
						{
							mList.remove(data);
						}
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
				ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
				mActivityMgr.getMemoryInfo(outInfo);

				if (currentapiVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mTxttotMemoryuse.setText(getString(R.string.Total_memory,
							Formatter.formatFileSize(getActivity(),
									getTotalMemory() - outInfo.availMem)));
					mTxtfreeMemoryuse.setText(getString(R.string.Free_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.availMem)));
					mPgbMemoryUsed.setMax((int) (getTotalMemory() / 1024));
					mPgbMemoryUsed.setProgress((int) ((getTotalMemory() - outInfo.availMem) / 1024));
				} else {
					mTxttotMemoryuse.setText(getString(R.string.Total_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.totalMem - outInfo.availMem)));
					mTxtfreeMemoryuse.setText(getString(R.string.Free_memory,
							Formatter.formatFileSize(getActivity(),
									outInfo.availMem)));
					mPgbMemoryUsed.setMax((int) (outInfo.totalMem / 1024));
					mPgbMemoryUsed.setProgress((int) ((outInfo.totalMem - outInfo.availMem) / 1024));
				}

		}
	}

	/**
	 * Reads the first line of /proc/meminfo, e.g. "MemTotal:  2048000 kB": splitting on whitespace
	 * gives fields[1] = 2048000, and times 1024L gives 2097152000 bytes as a long, so the product
	 * cannot overflow an int. Returns -1 on an IOException; other parsing exceptions propagate.
	 */
	public long getTotalMemory() {
		String meminfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(meminfoPath);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");
			initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();

		} catch (IOException e) {
			initial_memory = -1;
		}
		return initial_memory;
	}

	/**
	 * Installs a fresh descending adapter over the current mList, replacing any earlier one so its
	 * captured list matches.
	 */
	private void initAdapters() {

		mLstAdapter = new SpeedupListAdapter(getActivity());

		mLstAppRuning.setAdapter(mLstAdapter);
		mLstAppRuning.setOnItemClickListener(this);
		 }
	/**
	 * Ascending counterpart of initAdapters, used while sort_flag is 2.
	 */
	private void initAdaptersSort() {

		mLstAdaptersort = new SpeedupListAdapterSort(getActivity());

		mLstAppRuning.setAdapter(mLstAdaptersort);
		mLstAppRuning.setOnItemClickListener(this);
		 }
		

	/**
	 * Shows mList sorted by percentage, highest first. getCount, getItem and getView read the
	 * fragment's mList field, while the checkbox listener writes to list, the mList captured at
	 * construction; the two are the same list until initDatas replaces mList.
	 */
	public class SpeedupListAdapter extends BaseAdapter {
		boolean checkAll_flag = false;
		boolean checkItem_flag = false;
		String dateins;

		protected Context mContext;

		public SpeedupListAdapter(Context context) {
			mContext = context;
			list = mList;
		}

		private final List<Model> list;

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the Model's identity hash, so they change whenever initDatas builds
			// new Models.
			return mList.get(position).hashCode();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates and wires a row only when no recycled view is offered; otherwise the holder
			// saved in the view tag is reused.
			if (convertView == null) {
				holder = new SpeedupHolder();

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_listview_speedup_hardware, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon_app_hardware);
				holder.label = (TextView) convertView
						.findViewById(R.id.txt_appname_hardware);
				holder.details = (TextView) convertView
						.findViewById(R.id.txt_details_hardware);
				holder.chb_select = (CheckBox) convertView
						.findViewById(R.id.chb_check_hardware);
				holder.check_lay = (RelativeLayout) convertView
						.findViewById(R.id.checklayout);
				holder.click = (LinearLayout) convertView
						.findViewById(R.id.click);
				holder.percentage = (TextView) convertView
						.findViewById(R.id.cpupercentage);

				// Reads the row index from the checkbox tag, which getView updates on every bind,
				// so a recycled row writes to its current Model and not to the one it was inflated
				// for.
				holder.chb_select
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								int taggedPosition = (Integer) buttonView
										.getTag();
								list.get(taggedPosition).setSelected(
										buttonView.isChecked());

							}

						});

				// The plain tag holds the holder that the else branch and onItemClick read back;
				// the keyed tags keep the label and checkbox reachable by id.
				convertView.setTag(holder);
				convertView.setTag(R.id.txt_appname_hardware, holder.label);
				convertView.setTag(R.id.chb_check_hardware, holder.chb_select);

			}

			else {
				holder = (SpeedupHolder) convertView.getTag();
			}

			// Sorting on every bind keeps positions in descending order even after something else,
			// such as the ascending toggle, reordered mList.
			Collections.sort(mList, new Tosort());
			data = mList.get(position);
			holder.icon.setImageDrawable(data.icon);
			holder.label.setText(data.label);
			holder.details.setText(R.string.txt_details_hardware);

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			// Formatted last-update date; shown in the row and passed to Exclude when the row is
			// tapped.
			final String dateins = formatter.format(data.date);
			holder.details.setText("Last Update : " + dateins);
			holder.percentage.setText(data.percentage + " % ");

			// The tag must be set before setChecked, because setChecked can fire the listener,
			// which reads the tag to pick the Model.
			holder.chb_select.setTag(position);
			holder.chb_select.setChecked(list.get(position).isSelected());

			// Tapping the icon or the row body opens Exclude with the package, label and date;
			// position is final, so it indexes mList as sorted at bind time.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Model app = mList.get(position);
					final Intent intent = new Intent(getActivity(),
							Exclude.class);
					intent.putExtra("appName", app.packageName);
					intent.putExtra("FullName", app.label);
					intent.putExtra("date", dateins);
					startActivity(intent);

				}
			});
			holder.click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Model app = mList.get(position);
					final Intent intent = new Intent(getActivity(),
							Exclude.class);
					intent.putExtra("appName", app.packageName);
					intent.putExtra("FullName", app.label);
					intent.putExtra("date", dateins);
					startActivity(intent);

				}
			});

			return convertView;
		}

	}
	/**
	 * Same as SpeedupListAdapter except that getView sorts ascending with TosortOrder; keep the
	 * two in step when changing either.
	 */
	public class SpeedupListAdapterSort extends BaseAdapter {
		boolean checkAll_flag = false;
		boolean checkItem_flag = false;
		String dateins;

		protected Context mContext;

		public SpeedupListAdapterSort(Context context) {
			mContext = context;
			list = mList;
		}

		private final List<Model> list;

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.get(position).hashCode();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new SpeedupHolder();

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_listview_speedup_hardware, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon_app_hardware);
				holder.label = (TextView) convertView
						.findViewById(R.id.txt_appname_hardware);
				holder.details = (TextView) convertView
						.findViewById(R.id.txt_details_hardware);
				holder.chb_select = (CheckBox) convertView
						.findViewById(R.id.chb_check_hardware);
				holder.check_lay = (RelativeLayout) convertView
						.findViewById(R.id.checklayout);
				holder.click = (LinearLayout) convertView
						.findViewById(R.id.click);
				holder.percentage = (TextView) convertView
						.findViewById(R.id.cpupercentage);

				holder.chb_select
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								int taggedPosition = (Integer) buttonView
										.getTag();
								list.get(taggedPosition).setSelected(
										buttonView.isChecked());

							}

						});

				convertView.setTag(holder);
				convertView.setTag(R.id.txt_appname_hardware, holder.label);
				convertView.setTag(R.id.chb_check_hardware, holder.chb_select);

			}

			else {
				holder = (SpeedupHolder) convertView.getTag();
			}

			// Ascending sort on every bind, so this adapter's positions follow lowest percentage
			// first.
			Collections.sort(mList, new TosortOrder());
			data = mList.get(position);
			holder.icon.setImageDrawable(data.icon);
			holder.label.setText(data.label);
			holder.details.setText(R.string.txt_details_hardware);

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			final String dateins = formatter.format(data.date);
			holder.details.setText("Last Update : " + dateins);
			holder.percentage.setText(data.percentage + " % ");

			holder.chb_select.setTag(position);
			holder.chb_select.setChecked(list.get(position).isSelected());

			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Model app = mList.get(position);
					final Intent intent = new Intent(getActivity(),
							Exclude.class);
					intent.putExtra("appName", app.packageName);
					intent.putExtra("FullName", app.label);
					intent.putExtra("date", dateins);
					startActivity(intent);

				}
			});
			holder.click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Model app = mList.get(position);
					final Intent intent = new Intent(getActivity(),
							Exclude.class);
					intent.putExtra("appName", app.packageName);
					intent.putExtra("FullName", app.label);
					intent.putExtra("date", dateins);
					startActivity(intent);

				}
			});

			return convertView;
		}

	}
	/**
	 * One listed process. selected mirrors the row checkbox; checked is what the stop path in
	 * onClick and Clean reads, and onItemClick sets it.
	 */
	class Model {
		Drawable icon;
		String label;
		double percentage;
		long date;
		/**
		 * memory is nativePss in kB; serviceNum counts running services with the same uid.
		 */
		int memory, serviceNum;
		String packageName;
		boolean checked = false;
		private boolean selected;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * View references of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	class SpeedupHolder {
		ImageView icon;
		LinearLayout click;
		TextView label, percentage;
		TextView details;
		CheckBox chb_select;
		RelativeLayout check_lay;
	}

	/**
	 * Toggling the checkbox also fires its change listener, so a row tap updates both checked and
	 * selected; tapping the checkbox itself updates only selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		SpeedupHolder holder = (SpeedupHolder) view.getTag();

		holder.chb_select.toggle();
		mList.get(position).checked = holder.chb_select.isChecked();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.smopti: {

			// Up to LOLLIPOP_MR1 the app's own cleaner runs; later releases open the system
			// storage settings.
			if (currentapiVersion <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				Intent intent = new Intent(getActivity(), CleanerActivity.class);
				startActivity(intent);
			} else {
				Intent i = new Intent();
				i.setAction("android.settings.INTERNAL_STORAGE_SETTINGS");
				startActivity(i);

			}
		}
			break;
		case R.id.opti: {
			if (currentapiVersion <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				// Stays 1 until a checked item other than this app is found; still 1 after the
				// loop means nothing usable was ticked, so the hint dialog shows.
				int flag_bool = 1;
				if(mList.size()==0)
				{
					dialogwithoselect();
				}
				else{
					
					for (Model data : mList) {
						if (data.checked) {
							// clear the background process cache of the selected
							// items
							if (!getActivity().getPackageName()
									.equals(data.packageName)) {
								long now = SystemClock.elapsedRealtime();
								// Example: with two ticked apps handled in the same tap, the first
								// finds more than 1000 ms since the last and opens the dialog; the
								// second finds about 0 ms and does not. One dialog suffices
								// because Clean stops every checked app.
								if ((now - lastClickMillis) > THRESHOLD_MILLIS) {

									confirmStop(v);
								}
								lastClickMillis = now;
								flag_bool = 2;
							}

						}
					}
						if (flag_bool == 1) {
							dialogwithoselect();
							flag_bool = 2;

						}
					}
			} else {
				Intent i = new Intent();
				i.setAction("android.settings.APPLICATION_SETTINGS");
				startActivity(i);

			}
		}
			break;
		case R.id.apps: {
			// With an empty list, Exclude opens without extras and the label stays clickable;
			// otherwise the label is made unclickable.
			if (mList.size() == 0) {
				// data is null until initDatas has built a Model; clearing packageName changes
				// only that last Model.
				if (data != null)
					data.packageName = null;
				final Intent emptyintnt = new Intent(getActivity(),
						Exclude.class);

				startActivity(emptyintnt);
				mTxtemptysize.setEnabled(true);
				mTxtemptysize.setClickable(true);

				mTxtemptysize.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.homepage_tab));
			} else {
				mTxtemptysize.setClickable(false);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Asks before stopping; OK starts Clean, and both buttons first close the hint dialog if it is
	 * still showing.
	 */
	private void confirmStop(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("This will stop the  selected applications")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (alert_select != null && alert_select.isShowing())
							alert_select.dismiss();
						new Clean().execute();
					}
				})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									final int whichButton) {
								if (alert_select != null
										&& alert_select.isShowing())
									alert_select.dismiss();
								dialog.dismiss();
							}

						});
		alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Kills background processes of checked apps behind a modal progress dialog, then rebuilds the
	 * list and adapter.
	 */
	class Clean extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			// onPreExecute runs on the main thread, so this Handler posts to the main looper.
			myHandler = new Handler();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Wait....");
			pDialog.setCancelable(false);
			pDialog.show();
			

		}

		@Override
		public Void doInBackground(Void... params) {
			// doInBackground only posts the kill loop; the loop itself runs on the main thread
			// through myHandler. The app's own package is skipped.
			myHandler.post(new Runnable() {

				public void run() {
					for (Model data : mList) {
						if (data.checked) {
							// clear the background process cache of the selected
							// items
							if (!getActivity().getPackageName().equals(
									data.packageName))
								mActivityMgr.killBackgroundProcesses(data.packageName);
						}
					}
				}
			});
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// The rebuild runs only while the progress dialog is up; it is not cancelable, so it
			// is normally still showing here. The rebuilt list drops processes that were killed.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
				initDatas();
				initAdapters();
				mLstAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Undoes onCreate: unbinds only if a bind was requested, closes the full log cursor, which the
	 * wrappers read through, and closes the database.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceConnected) {
			activity.context.unbindService(serviceConnection);
			serviceConnected = false;
		}
		if (completeCursor != null)
			completeCursor.close();

		logs.close();
	}

	/**
	 * Order flag passed to getAllLogs on a full reload; TimeDeltaCursor handles either order.
	 */
	private boolean reversed;

	/**
	 * Multi-choice dialog over the log filters; ticks are kept in checked_items and written to
	 * activity.settings only on the positive button.
	 */
	public static class ConfigureLogFilterDialogFragment extends DialogFragment {

		final boolean[] checked_items;

		public ConfigureLogFilterDialogFragment() {
			// One slot per filter preference key; reads the static activity, so it needs
			// BatteryFragment.onCreate to have run first.
			checked_items = new boolean[activity.str.log_filter_pref_keys.length];
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Each filter counts as shown when its preference is unset. On saves checked_items.
			for (int i = 0; i < checked_items.length; i++) {
				checked_items[i] = activity.settings.getBoolean(
						activity.str.log_filter_pref_keys[i], true);
			}

			return new AlertDialog.Builder(activity)
					.setTitle(
							activity.res
									.getString(R.string.configure_log_filter))
					.setMultiChoiceItems(R.array.log_filters, checked_items,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int id, boolean isChecked) {
									checked_items[id] = isChecked;
								}
							})
					.setPositiveButton(activity.res.getString(R.string.on),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int id) {
									SharedPreferences.Editor editor = activity.settings.edit();
									// commit writes synchronously, so the preferences are stored
									// before the reload below runs.
									for (int i = 0; i < checked_items.length; i++)
										editor.putBoolean(activity.str.log_filter_pref_keys[i],
												checked_items[i]);
									editor.commit();
									activity.batteryFragment.reloadList(false);
								}
							}).create();
		}
	}

	/**
	 * Rereads the exclude list so exclusions saved while the fragment was away take effect, then
	 * rebuilds mList and installs the adapter that matches sort_flag.
	 */
	public void onResume() {
		settings = getActivity().getSharedPreferences("Excludelist",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		myStrings = settings.getStringSet("myStrings", new HashSet<String>());
		listArray = new ArrayList<String>(myStrings);
		initDatas();
		if (sort_flag == 1)
			initAdapters();
		else
			initAdaptersSort();
		initViews();

		super.onResume();
	}
	

	/**
	 * Hint shown when nothing usable is ticked; kept in alert_select so the buttons in confirmStop
	 * can dismiss it.
	 */
	public void dialogwithoselect() {
		AlertDialog.Builder builder_select = new AlertDialog.Builder(
				getActivity());
		builder_select
				.setMessage(
						"Select the listed apps and click on SMOPTIMIZE to optimize & improve your smartphone's performance.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
					}

				});
		alert_select = builder_select.create();
		alert_select.setCanceledOnTouchOutside(true);
		alert_select.show();
	}

	/**
	 * Rebuilds the list with the descending adapter; onResume picks the adapter again from
	 * sort_flag.
	 */
	@Override
	public void onPause() {
		Log.e("DEBUG", "OnPause of HomeFragment");
		initDatas();
		initAdapters();
		initViews();
		super.onPause();
	}
	/**
	 * Orders by percentage, highest first: for 5.0 against 2.0 compare returns -1, so 5.0 comes
	 * first. Equal values return 0 and keep their order, since Collections.sort is stable.
	 */
	class Tosort implements Comparator<Model>{
		  public int compare (Model item1, Model item2){
		    double c1 = item1.percentage;
		    double c2 = item2.percentage;

		    if (c1<c2)
		      return 1;
		    else if (c1>c2)
		      return -1;
		    else return 0;
		  }
		}
	/**
	 * Orders by percentage, lowest first: for 2.0 against 5.0 compare returns -1, so 2.0 comes
	 * first.
	 */
	class TosortOrder implements Comparator<Model>{
		  public int compare (Model item1, Model item2){
		    double c1 = item1.percentage;
		    double c2 = item2.percentage;

		    if (c1>c2)
		      return 1;
		    else if (c1<c2)
		      return -1;
		    else return 0;
		  }
		}

	/**
	 * Creates a cursor, which generates a field giving the time between events.
	 * 
	 */
	private class TimeDeltaCursor extends CursorWrapper {

		public static final String KEY_TIME_DELTA = "time_delta";

		private String deltaColumnName = KEY_TIME_DELTA;
		/**
		 * One entry per wrapped row, stored oldest first whatever order the cursor has; getLong
		 * maps positions back.
		 */
		private ArrayList<Long> deltas;
		private int deltaColumnIndex;
		private int timeIndex;
		private int statusCodeIndex;
		/**
		 * Times of the last plugged-in and unplugged events seen while generating; -1 before any,
		 * and the > 0 checks treat that as absent.
		 */
		private long last_plugged;
		private long last_unplugged;
		private Cursor wrappedCursor;

		public TimeDeltaCursor(Cursor cursor) {
			super(cursor);
			deltas = new ArrayList<Long>();
			wrappedCursor = cursor;
			// The computed column goes after the real ones: with 4 real columns it gets index 4
			// and getColumnCount reports 5.
			deltaColumnIndex = super.getColumnCount();
			gen_deltas();
		}

		/**
		 * Appends the delta for the wrapped cursor's current row. Full (5) and unplugged (0, age
		 * 0) rows get the time since the last plug-in; plugged-in rows (2, age 0) get the time
		 * since the last unplug; every other row gets -1. Example: plug-in at 1000 and unplug at
		 * 5000 give the unplug row 4000 and set last_unplugged to 5000.
		 */
		private void gen_delta() {
			long time = wrappedCursor.getLong(timeIndex);
			int statusCode = wrappedCursor.getInt(statusCodeIndex);
			int statusCodes[] = LogDatabase.decodeStatus(statusCode);
			int status = statusCodes[0];
			int action = statusCodes[1];
			int status_age = statusCodes[2];

			if (status == 5) {
				if (last_plugged > 0)
					deltas.add(time - last_plugged);
				else
					deltas.add(-1L);
			} else if (status_age == 0) {
				if (status == 0) {
					if (last_plugged > 0)
						deltas.add(time - last_plugged);
					else
						deltas.add(-1L);
					last_unplugged = time;
				} else if (status == 2) {
					if (last_unplugged > 0)
						deltas.add(time - last_unplugged);
					else
						deltas.add(-1L);
					last_plugged = time;
				} else {
					deltas.add(-1L);
				}
			} else {
				deltas.add(-1L);
			}
		}

		/**
		 * Compares the first row's time with the first later time that differs; ascending means
		 * chronological. Fewer than two rows, or all times equal, count as chronological. The
		 * cursor is left where it was found.
		 */
		private boolean wrappedIsChronological() {
			boolean chronological = true;
			if (wrappedCursor.getCount() < 2)
				chronological = true;
			else {
				int pos = wrappedCursor.getPosition();
				wrappedCursor.moveToFirst();
				long time1 = wrappedCursor.getLong(timeIndex);
				wrappedCursor.moveToNext();
				long time2 = wrappedCursor.getLong(timeIndex);
				// Consecutive entries can share a timestamp; skip ahead to
				// the first differing one.
				while (time2 == time1 && !wrappedCursor.isLast()) {
					wrappedCursor.moveToNext();
					time2 = wrappedCursor.getLong(timeIndex);
				}

				if (time2 < time1)
					chronological = false;

				wrappedCursor.moveToPosition(pos);
			}

			return chronological;
		}

		/**
		 * Rebuilds deltas from scratch walking oldest to newest, since each delta depends on
		 * earlier events. timeIndex must be set before wrappedIsChronological runs, so the column
		 * lookups come first. A closed cursor leaves deltas untouched.
		 */
		public void gen_deltas() {
			if (wrappedCursor.isClosed())
				return;

			deltas.clear();
			last_plugged = -1;
			last_unplugged = -1;

			int wrappedCursorPos = wrappedCursor.getPosition();

			statusCodeIndex = wrappedCursor
					.getColumnIndexOrThrow("status");
			timeIndex = wrappedCursor.getColumnIndexOrThrow("time");

			if (wrappedIsChronological()) {
				wrappedCursor.moveToFirst();
				while (!wrappedCursor.isAfterLast()) {
					gen_delta();
					wrappedCursor.moveToNext();
				}
			} else { // Chronologically in reverse....
				wrappedCursor.moveToLast();
				while (!wrappedCursor.isBeforeFirst()) {
					gen_delta();
					wrappedCursor.moveToPrevious();
				}
			}

			// Restores the caller's position, since the walk moved the shared wrapped cursor.
			wrappedCursor.moveToPosition(wrappedCursorPos);
		}

		/**
		 * Regenerates the deltas after requerying, so they match the new rows before any wrapper
		 * reads them.
		 */
		@Override
		public boolean requery() {
			boolean ret = super.requery();
			gen_deltas();
			return ret;
		}

		/**
		 * This and the overrides after it make time_delta appear as a real column to callers such
		 * as the CursorAdapter.
		 */
		public int getColumnCount() {
			return deltaColumnIndex + 1;
		}

		public int getColumnIndex(String columnName) {
			return (deltaColumnName.equals(columnName)) ? deltaColumnIndex : super
					.getColumnIndex(columnName);
		}

		@Override
		public int getColumnIndexOrThrow(String columnName)
				throws IllegalArgumentException {
			return (deltaColumnName.equals(columnName)) ? deltaColumnIndex : super
					.getColumnIndexOrThrow(columnName);
		}

		@Override
		public String getColumnName(int columnIndex) {
			return (columnIndex == deltaColumnIndex) ? deltaColumnName : super
					.getColumnName(columnIndex);
		}

		@Override
		public String[] getColumnNames() {
			String[] original = super.getColumnNames();
			String[] extended = new String[original.length + 1];
			for (int i = 0; i < original.length; i++)
				extended[i] = original[i];
			extended[original.length] = deltaColumnName;
			return extended;
		}

		/**
		 * For the computed column, maps the row position into deltas: in a newest-first cursor of
		 * 10 rows, position 0 reads deltas[9]. wrappedIsChronological runs on each such read,
		 * stepping the wrapped cursor and then restoring its position.
		 */
		@Override
		public long getLong(int columnIndex) {
			if (columnIndex == deltaColumnIndex) {
				int pos = getPosition();
				if (!wrappedIsChronological())
					pos = getCount() - 1 - pos;
				return deltas.get(pos);
			} else
				return super.getLong(columnIndex);
		}

		/**
		 * The computed column has a value, at worst -1, for every row, so it never reports null.
		 */
		@Override
		public boolean isNull(int columnIndex) {
			return (columnIndex == deltaColumnIndex) ? false : super
					.isNull(columnIndex);
		}
	}

	/**
	 * Presents only rows whose kind is enabled. shownIDs holds the wrapped positions of visible
	 * rows, pos is the index into that list, and every move goes through moveToPosition to
	 * translate it.
	 */
	private class FilteredCursor extends CursorWrapper {

		private ArrayList<Integer> shownIDs;
		private int pos, len;
		private Cursor wrappedCursor;

		public FilteredCursor(Cursor cursor) {
			super(cursor);
			shownIDs = new ArrayList<Integer>();
			wrappedCursor = cursor;
			refilter();
		}

		/**
		 * Rebuilds shownIDs from the current preferences and resets pos to before the first row; a
		 * closed cursor is left as it is.
		 */
		public void refilter() {
			if (wrappedCursor.isClosed())
				return;

			shownIDs.clear();

			int wrappedCursorPos = wrappedCursor.getPosition();

			int statusCodeIndex = wrappedCursor
					.getColumnIndexOrThrow("status");

			// Each kind is shown when its preference is unset, because true is the default.
			boolean show_plugged_in = activity.settings.getBoolean(
					"plugged_in", true);
			boolean show_unplugged = activity.settings.getBoolean(
					"unplugged", true);
			boolean show_charging = activity.settings.getBoolean(
					"charging", true);
			boolean show_discharging = activity.settings.getBoolean(
					"discharging", true);
			boolean show_fully_charged = activity.settings.getBoolean(
					"fully_charged", true);
			boolean show_unknown = activity.settings.getBoolean(
					"unknown", true);

			wrappedCursor.moveToFirst();

			while (!wrappedCursor.isAfterLast()) {
				int statusCode = wrappedCursor.getInt(statusCodeIndex);
				int statusCodes[] = LogDatabase.decodeStatus(statusCode);
				int status = statusCodes[0];
				int action = statusCodes[1]; // unused
				int status_age = statusCodes[2];

				// A status 5 row with show_fully_charged off falls through to the age checks,
				// which accept only 0 and 2, so it is hidden; unknown statuses with show_unknown
				// off are hidden the same way, as is any status below zero.
				if (status == 5
						&& show_fully_charged) {
					shownIDs.add(wrappedCursor.getPosition());
				} else if ((status == 1 || status == 3
						|| status == 4 || status > 5)
						&& show_unknown) {
					// Statuses not handled below fall into the 'unknown' category
					shownIDs.add(wrappedCursor.getPosition());
				} else if (status_age == 1) {
					if ((status == 0 && show_discharging)
							|| (status == 2 && show_charging))
						shownIDs.add(wrappedCursor.getPosition());
				} else if (status_age == 0) {
					if ((status == 0 && show_unplugged)
							|| (status == 2 && show_plugged_in))
						shownIDs.add(wrappedCursor.getPosition());
				}
				wrappedCursor.moveToNext();
			}

			wrappedCursor.moveToPosition(wrappedCursorPos);

			// len is cached so getCount and the position checks need not consult shownIDs each
			// time.
			len = shownIDs.size();
			pos = -1;
		}

		@Override
		public boolean requery() {
			boolean ret = super.requery();
			refilter();
			return ret;
		}

		@Override
		public int getCount() {
			return len;
		}

		@Override
		public boolean moveToPosition(int newPos) {
			if (newPos < 0 || newPos >= len) {
				pos = newPos < 0 ? -1 : len;
				return false;
			}
			boolean moved = super.moveToPosition(shownIDs.get(newPos));
			if (moved)
				pos = newPos;
			return moved;
		}

		@Override
		public final boolean move(int offset) {
			return moveToPosition(pos + offset);
		}

		@Override
		public final boolean moveToFirst() {
			return moveToPosition(0);
		}

		@Override
		public final boolean moveToLast() {
			return moveToPosition(len - 1);
		}

		@Override
		public final boolean moveToNext() {
			return moveToPosition(pos + 1);
		}

		@Override
		public final boolean moveToPrevious() {
			return moveToPosition(pos - 1);
		}

		@Override
		public final boolean isFirst() {
			return len != 0 && pos == 0;
		}

		@Override
		public final boolean isLast() {
			return len != 0 && pos == len - 1;
		}

		@Override
		public final boolean isBeforeFirst() {
			// An empty filtered view counts as both before first and after last, so a loop that
			// starts with moveToFirst ends at once.
			return len == 0 || pos == -1;
		}

		@Override
		public final boolean isAfterLast() {
			return len == 0 || pos == len;
		}

		@Override
		public int getPosition() {
			return pos;
		}
	}

	/**
	 * Protocol with the service: message 0 carries the service's messenger in replyTo, which is
	 * stored and answered with message 1; message 1 from the service calls reloadList(false) so
	 * new log rows appear.
	 */
	public class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message incoming) {
			if (!serviceConnected) {
				Log.i("ok", "serviceConnected is false; ignoring message: "
						+ incoming);
				return;
			}
			switch (incoming.what) {
			case 0:
				serviceMessenger = incoming.replyTo;
				sendServiceMessage(1);
				break;
			case 1:
				reloadList(false);
				break;
			default:
				super.handleMessage(incoming);
			}
		}
	}

}

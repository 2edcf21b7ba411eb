/*
 * Drives fragment navigation in one host activity. It starts fragments by class into
 * android.R.id.content, shows dialog fragments, handles back presses by popping the back stack,
 * and flips covered/uncovered state on back-stack changes. setHostActivity must come first, since
 * most methods go through mHostActivity, and onCreate registers the back-stack listener. Lifecycle
 * and key events reach it through the activity listener when the host implements IActivityControl.
 * onDestroy unregisters and drops the host.
 */
package com.brivovia.payment.ui.fragment.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.ReflectHelper;

public class FragmentHelper implements FragmentManager.OnBackStackChangedListener {
	private static final boolean DEBUG = true;
	public static final String INTENT_EXTRA_FRAGMENT_TAG = "ftag";
	public static final String INTENT_EXTRA_LAUNCHER_MODE = "launcherMode";

	/**
	 * pushFragment compares launcherMode with ==, so these are single modes, not combinable flags.
	 * Any value other than POP_BACK_STACK or ADD_STACK, including 0 and 3, takes the replace path.
	 */
	public static final int LAUNCHER_MODE_NORMAL = 0x0;
	public static final int LAUNCHER_MODE_POP_BACK_STACK = 0x01;
	public static final int LAUNCHER_MODE_ADD_STACK = 0x01 << 1;

	public static final int LAUNCHER_MODE_DIALOG = 3;

	public static final String DIALOG_FRAGMENT_TAG = "dialog";

	private static final String TAG = "FragmentHelper";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance. The
	 * constructor is public, so other instances can still be created directly.
	 */
	private static volatile FragmentHelper mInstance;

	private FragmentActivity mHostActivity;
	private BackPressListener mBackPressListener;

	public static FragmentHelper getInstance() {
		if (mInstance == null) {
			synchronized (FragmentHelper.class) {
				if (mInstance == null) {
					mInstance = new FragmentHelper();
				}
			}
		}
		return mInstance;
	}

	public FragmentHelper() {

	}

	/**
	 * The event listener is attached only when the host implements IActivityControl. Otherwise
	 * onCreate, onBackPressed and onDestroy must be called directly.
	 */
	public void setHostActivity(FragmentActivity activity) {
		mHostActivity = activity;

		if (activity != null && activity instanceof IActivityControl) {
			((IActivityControl) activity).setListener(listener);
		}
	}

	public void startFragment(Class<? extends BaseFragment> clazz, Bundle bundle) {
		startFragment(clazz, bundle, false, LAUNCHER_MODE_NORMAL, null);
	}

	/**
	 * A null bundle leaves the fragment's default empty bundle in place. The callback may be null,
	 * which drops any result.
	 */
	public void startFragment(Class<? extends BaseFragment> clazz,
							  Bundle bundle, boolean showAnim, int launcherMode, IResultListener.ICallback callback) {
		BaseFragment fragment = loadFragment(clazz);

		if (fragment == null) {
			Log.w(TAG, String.format("load fragment (%s) fail !!!", clazz.getName()));
			return;
		}
		if (bundle != null) {
			fragment.setBundleArguments(bundle);
		}
		fragment.setUseAnim(showAnim);
		fragment.setResultCallback(callback);
		pushFragment(fragment, launcherMode);
	}

	/**
	 * Callers treat a null return as a load failure and abort.
	 */
	private static BaseFragment loadFragment(Class<? extends BaseFragment> cls) {
		return (BaseFragment) ReflectHelper.loadClass(cls.getName());
	}

	private static BaseDialogFragment loadDialogFragment(Class<? extends BaseDialogFragment> cls) {
		return (BaseDialogFragment) ReflectHelper.loadClass(cls.getName());
	}

	/**
	 * Most event types are only logged. Types 2, 11, 13 and 14 act, and the Boolean return tells
	 * the activity whether the event was handled.
	 */
	private CallbackListener<Boolean, Bundle> listener = new CallbackListener<Boolean, Bundle>() {
		@Override
		public Boolean callback(int type, Bundle data) {
			Boolean result = false;
			switch (type) {
				case 0: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_CREATE");
					break;
				}
				case 1: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_START");
					break;
				}
				case 8: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_STOP");
					break;
				}
				case 9: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_RESUME");
					break;
				}
				case 10: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_PAUSE");
					break;
				}
				case 2: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_DESTORY");
					// Releases the host only when it is the one going away, not a newer host.
					if (mHostActivity != null && (mHostActivity.isFinishing() || mHostActivity.isChangingConfigurations())) {
						onDestroy();
					}
					break;
				}
				case 11: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_KEY_DOWN");
					// Only KEYCODE_BACK is handled. Since onBackPressed always returns true, a
					// back key with data present is always reported handled.
					if (data != null) {
						int keyCode = data.getInt("keyCode");
						KeyEvent event = data.getParcelable("keyEvent");
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							result = FragmentHelper.this.onBackPressed();
						}
					}
					break;
				}
				case 3: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_NEW_INTENET");
					break;
				}
				case 4: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_SAVE_INSTANCE_STATE");
					break;
				}
				case 5: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_RESTORE_INSTANCE_STATE");
					break;
				}
				case 6: {
					if (DEBUG) Logs.d(TAG, "Activity callback FINISH");
					break;
				}
				case 7: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_LOW_MEMORY");
					break;
				}
				case 15: {
					if (DEBUG)
						Logs.d(TAG, "Activity callback ON_REQUEST_PERMISSION_RESULT");
					break;
				}
				case 14: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_BACK_PRESSED");
					result = FragmentHelper.this.onBackPressed();
					break;
				}
				case 12: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_CONFIGURATION_CHANGED");
					break;
				}
				case 13: {
					if (DEBUG) Logs.d(TAG, "Activity callback ON_ACTIVITY_RESULT");
					int requestCode = data.getInt("requestCode");
					int resultCode = data.getInt("resultCode");
					Intent intent = data.getParcelable("data");
					// Results go to billing channel 1 when it is supported. If that channel
					// reports them unhandled, the listener returns true at once. Otherwise it
					// falls through and returns false.
					if (ChannelFactory.getInstance().isBillingSupport(1)) {
						boolean handled = ChannelFactory.getInstance().handleActivityResult(1, requestCode, resultCode, intent);
						if (!handled) {
							return true;
						}
					}
					Logs.d(TAG, "onActivityResult handled by IABUtil.");
					break;
				}
			}

			return result;
		}
	};

	private void doFinish() {
		mHostActivity.finish();

	}

	private void doBackPressed() {
		if (mBackPressListener != null) {
			mBackPressListener.onCallBackPressed();
		}
	}

	private FragmentManager getSupportFragmentManager() {
		return mHostActivity.getSupportFragmentManager();
	}

	private boolean isFinishing() {
		return mHostActivity.isFinishing();
	}

	/**
	 * Must follow setHostActivity, because it reads the host's fragment manager.
	 */
	public final void onCreate(Bundle savedInstanceState) {
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	/**
	 * After this, mHostActivity is null, and methods that use the host need a new setHostActivity.
	 */
	public final void onDestroy() {
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		mHostActivity = null;
	}

	/**
	 * Always returns true. Either the current fragment consumes the press, or popCurrentFragment
	 * runs, which may finish the activity.
	 */
	public final boolean onBackPressed() {
		BaseFragment fragment = getCurrentFragment();
		if (fragment instanceof BaseFragment) {
			if (fragment.onBackPressed()) {
				return true;
			}
		}
		popCurrentFragment();
		return true;
	}

	/**
	 * With 3 entries, one is popped, leaving 2. With exactly 1 the activity finishes. With 0
	 * nothing happens.
	 */
	public void popCurrentFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			FragmentManager fm = getSupportFragmentManager();
			boolean stateSaved = fm.isStateSaved();
			if (stateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				// On API 25 and below nothing is popped once the state has been saved.
				return;
			}
			if (stateSaved) {
				// State already saved: finish the activity instead of popping.
				mHostActivity.finishAfterTransition();
			} else {
				if (!fm.popBackStackImmediate()) {
					// There are no more Fragments so close the Activity.
					mHostActivity.finishAfterTransition();
				}
			}
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			doFinish();
		}
	}

	/**
	 * The tag is the class name, so each class has a single tag. In pop-back-stack mode an
	 * existing entry with that tag gets the new bundle, the stack pops back to it while keeping
	 * it, and the method returns without committing the transaction it began. If no entry exists,
	 * it falls through to a normal push.
	 */
	public final void pushFragment(final BaseFragment fragment, int launcherMode) {
		if (fragment == null) {
			if (DEBUG) Logs.d(TAG, "pushFragment# fragment is null");
			return;
		}

		if (DEBUG) Logs.d(TAG, String.format("pushFragment name=%s, mode=%d", fragment.getClass().getSimpleName(), launcherMode));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (fragment.isUseAnim()) {
			transaction.setCustomAnimations(fragment.mEnterAnimRes, fragment.mExitAnimRes, fragment.mPopEnterAnimRes, fragment.mPopExitAnimRes);
		}
		String tag = fragment.getClass().getName();
		if (launcherMode == LAUNCHER_MODE_POP_BACK_STACK) {
			BaseFragment existingFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (existingFragment != null) {
				existingFragment.beforePopBackStackTo(fragment.getBundleArguments());
				try {
					fragmentManager.popBackStack(tag, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

		// 如果当前显示的已经是这个 fragment，则不要再入一次了
		Fragment currentFragment = fragmentManager.findFragmentById(fragment.getContainer());

		// This is an identity check. A fresh instance from startFragment always differs, so only
		// pushing the same instance twice is skipped.
		if (fragment != currentFragment) {
			if (launcherMode == LAUNCHER_MODE_ADD_STACK) {
				// The container is fixed to android.R.id.content rather than taken from
				// fragment.getContainer.
				transaction.add(android.R.id.content, fragment, tag);
			} else {
				transaction.replace(android.R.id.content, fragment, tag);
			}
			transaction.addToBackStack(tag);
			// Nothing is committed while the host finishes. commitAllowingStateLoss permits
			// committing after state has been saved.
			if (!isFinishing()) {
				transaction.commitAllowingStateLoss();
			}
		}
	}

	public final void startDialogFragment(Class<? extends BaseDialogFragment> cls, Bundle bundle) {
		BaseDialogFragment fragment = loadDialogFragment(cls);
		if (fragment == null) {
			Log.w(TAG, String.format("load dialog fragment (%s) fail !!!", cls.getName()));
			return;
		}
		if (bundle != null) {
			fragment.setBundleArguments(bundle);
		}

		// Every dialog uses the fixed tag "dialog", and show commits the transaction it is given.
		fragment.show(getSupportFragmentManager().beginTransaction(), DIALOG_FRAGMENT_TAG);
	}

	/**
	 * The fragment in the content container must be a BaseFragment for this cast.
	 */
	public BaseFragment getCurrentFragment() {
		return (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Treats the getFragments order as stack order. With a count of 3, index 2 is uncovered and
	 * index 1 covered. Flags change only on a real transition, so onCover and onUncover fire once
	 * each time.
	 */
	@Override
	public final void onBackStackChanged() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (DEBUG) Logs.d("hideFragment", String.format("onBackStackChanged activity=%s，backstack count=%d", getClass().getSimpleName(), count));
		BaseFragment geted = getFragmentByIndex(count - 1);
		if (geted != null) {
			if (geted.isCovered()) {
				geted.onUncover();
				geted.setCovered(false);
			}

			if (count > 1) {
				geted = getFragmentByIndex(count - 2);
				if (geted != null && !geted.isCovered()) {
					geted.onCover();
					geted.setCovered(true);
				}
			}
		}
	}

	/**
	 * Returns null for an out-of-range index or when the cast fails, which is caught.
	 */
	public final BaseFragment getFragmentByIndex(int index) {
		if (index < 0 || index >= getSupportFragmentManager().getFragments().size())
			return null;
		try {
			return (BaseFragment) getSupportFragmentManager().getFragments().get(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Invoked through doBackPressed when a listener is set.
	 */
	public interface BackPressListener {
		public void onCallBackPressed();

	}
}

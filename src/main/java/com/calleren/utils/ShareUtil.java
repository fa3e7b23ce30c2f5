/*
 * Builds share Intents for a job vacancy, using its short link when that is non-empty and its full
 * link otherwise. Twitter always gets the web tweet URL, while Facebook targets an installed
 * Facebook activity found through PackageManager and falls back to the web sharer.
 */
package com.calleren.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calleren.model.JobVacancyModel;

import java.util.List;

public class ShareUtil {

	public Intent ShareTwitter(JobVacancyModel job) {

		String linkToOpen = job.getShortLink() != null
				&& !"".equals(job.getShortLink()) ? job.getShortLink() : job
				.getLink();

		// The title and link are URI-encoded so that spaces, & or ? inside them cannot break the
		// query string.
		String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(job.getTitle())
				+ "&url=" + Uri.encode(linkToOpen);
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public Intent ShareFacebook(Activity ac, JobVacancyModel job) {

		String linkToOpen = job.getShortLink() != null
				&& !"".equals(job.getShortLink()) ? job.getShortLink() : job
				.getLink();

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, linkToOpen);

		PackageManager pm = ac.getApplicationContext().getPackageManager();
		// Lists every activity that accepts a plain-text ACTION_SEND, so a Facebook one can be
		// picked from them.
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

		// Prefer an installed Facebook app, otherwise fall back to the web sharer
		boolean exists = false;
		for (final ResolveInfo app : activityList) {
			// Matches when the activity class name contains "facebook" (case-sensitive); the first
			// match wins.
			if ((app.activityInfo.name).contains("facebook")) {

				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// setFlags replaces any earlier flags rather than adding to them.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Setting the component makes the intent explicit, so it goes straight to that
				// activity with no chooser.
				intent.setComponent(name);

				exists = true;

				break;
			}
		}

		if (!exists) {
			String url = "https://www.facebook.com/sharer/sharer.php?u="
					+ Uri.encode(linkToOpen);
			// Replaces the SEND intent entirely, so the caller gets a browser VIEW intent with the
			// link in the u parameter.
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
		}

		return intent;
	}
}

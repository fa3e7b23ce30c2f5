package com.calleren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calleren.R;
import com.calleren.model.JobVacancyModel;

/**
 * Prepara los intents de email y de compartir de la app.
 */
public class EmailUtil {

	/**
	 * Email de contacto.
	 */
	public Intent prepareEmailContact(Context ctx) {
		return prepareEmailTo(ctx.getString(R.string.email_contact_address),
				ctx.getString(R.string.email_contact_subject));
	}

	/**
	 * Email para publicar una oferta.
	 */
	public Intent prepareEmailPublish(Context ctx) {
		return prepareEmailTo(ctx.getString(R.string.email_publish_address),
				ctx.getString(R.string.email_publish_subject));
	}

	/**
	 * Email con una oferta: asunto el titulo y en el cuerpo el titulo y el enlace.
	 */
	public Intent prepareEmail(Activity ac, JobVacancyModel job) {
		Intent intent = prepareShare(ac, job);
		// message/rfc822 narrows the share chooser to email apps. The subject and body are the
		// ones built by prepareShare.
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Compartir una oferta como texto plano.
	 */
	public Intent prepareShare(Activity ac, JobVacancyModel job) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, job.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, getOfferText(ac, job));
		return intent;
	}

	private Intent prepareEmailTo(String address, String subject) {
		// A mailto: URI with ACTION_SENDTO matches email apps only. The address also goes in
		// EXTRA_EMAIL for apps that read it from there.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		return intent;
	}

	/*
	 * Texto de la oferta; se prefiere el enlace corto si existe
	 */
	private String getOfferText(Activity ac, JobVacancyModel job) {
		// A null or empty short link falls back to the full link.
		String linkToOpen = job.getShortLink() != null
				&& !"".equals(job.getShortLink()) ? job.getShortLink() : job
				.getLink();
		return ac.getString(R.string.email_offer_body, job.getTitle(), linkToOpen);
	}
}

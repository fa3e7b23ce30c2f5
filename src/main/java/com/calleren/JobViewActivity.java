package com.calleren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calleren.SAD.ShorturlSAD;
import com.calleren.SAD.SourceSAD;
import com.calleren.adapters.JobPageAdapter;
import com.calleren.model.JobVacancyModel;
import com.calleren.sqllite.JobVacancyDAO;

import java.util.List;

/**
 * Detalle de las ofertas guardadas: se pasa de una a otra deslizando, desde la pulsada en la lista
 * (o en la de favoritas). La oferta que se muestra queda marcada como vista.
 */
public class JobViewActivity extends AppCompatActivity {

	private JobPageAdapter jobPageAdapter;
	private ViewPager pager;
	private ImageButton favouriteButton;
	private JobVacancyDAO jobVacancyDAO;

	public Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_view);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		((TextView) toolbar.findViewById(R.id.actionbar_textview)).setText(R.string.offer_title);
		toolbar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Ofertas de la lista desde la que se llega: todas o solo las favoritas
		jobVacancyDAO = new JobVacancyDAO(this);
		List<JobVacancyModel> jobs;
		// The "favourites" extra picks which list the pager walks through. "itemId" must be an
		// index into that same list.
		if (getIntent().getBooleanExtra("favourites", false)) {
			jobs = jobVacancyDAO.getFavouriteJobs();
		} else {
			jobs = jobVacancyDAO.getJobs();
		}

		jobPageAdapter = new JobPageAdapter(this, jobs);
		pager = (ViewPager) findViewById(R.id.job_pager);
		pager.setAdapter(jobPageAdapter);
		// This is set before the listener is added, so this first page is not reported through
		// onPageSelected.
		pager.setCurrentItem(getIntent().getIntExtra("itemId", 0));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showJob(position);
			}
		});

		favouriteButton = (ImageButton) findViewById(R.id.btn_favourite);
		favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the page that is current when the button is clicked.
				jobPageAdapter.checkJobFavourite(getCurrentJob(), v);
			}
		});
		// Marks the first shown offer as seen by hand, because the listener only fires on later
		// page changes.
		showJob(pager.getCurrentItem());
	}

	/**
	 * Marca como vista la oferta mostrada y enseña si es favorita.
	 */
	private void showJob(int position) {
		JobVacancyModel job = jobPageAdapter.getItemByPosition(position);
		// The database is updated first, then the in-memory copy, so the adapter's list agrees
		// with what is stored.
		jobVacancyDAO.markJobAsChecked(job);
		job.setChecked(1);
		showChangeFavorite(job.getFavourite() == 1 ? R.drawable.icono_add_favourite : R.drawable.icono_remove_favourite);
	}

	private JobVacancyModel getCurrentJob() {
		return jobPageAdapter.getItemByPosition(pager.getCurrentItem());
	}

	/**
	 * Abre el enlace de la oferta y guarda el clic en el servidor.
	 */
	public void viewExternalLink() {
		JobVacancyModel job = getCurrentJob();
		// The click is logged with the full link, never the short one.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(job.getLink())));
		new SourceSAD(job.getLink(), job).execute();
	}

	/**
	 * Comparte la oferta mostrada por el medio indicado (facebook, twitter o mail).
	 */
	public void createShareIntent(String media) {
		new ShorturlSAD(this, getCurrentJob()).execute(media);
	}

	public void showChangeFavorite(int drawable) {
		favouriteButton.setImageResource(drawable);
	}
}

package app.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.RecyclingImageView;
import com.dorrinix.ppmobile.util.ImageCache;
import com.dorrinix.ppmobile.util.ImageFetcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment showing a grid of photos for an aircraft registration. Thumbnails
 * are loaded asynchronously through an ImageFetcher with an ImageCache. When
 * no photos are found, a panel with buttons to search other photo sites is
 * shown instead.
 */
public class PhotoGridFragment extends Fragment
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	public PhotoAdapter adapter;
	public GridView gridView;
	public ProgressBar progressBar;
	public LinearLayout noDataLayout;

	public String regNumber;
	public String icaoCode;

	public int thumbSize;
	public int thumbSpacing;
	public ImageFetcher imageFetcher;
	public final PhotoResult photoResult = new PhotoResult();

	/**
	 * Initialise member variables.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setHasOptionsMenu(true);

		thumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		adapter = new PhotoAdapter();
		regNumber = getActivity().getIntent().getStringExtra("BUNDLE_REG");
		icaoCode = getActivity().getIntent().getStringExtra("BUNDLE_ICAO");
	}
	
	/**
	 * Initialise menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
	}

	/**
	 * Setup view, setup image cache, setup click listeners
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
		final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);

		// Set up ImageFetcher and add image cache
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		imageFetcher = new ImageFetcher(getActivity(), thumbSize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo);
		imageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

		// Set up the no-data panel and its search buttons
		noDataLayout = (LinearLayout) v.findViewById(R.id.grid_nodata);
		Button btnAirliners = (Button) v.findViewById(R.id.grid_btn_airliners);
		Button btnPlanespotters = (Button) v.findViewById(R.id.grid_btn_planespotters);
		Button btnGoogle = (Button) v.findViewById(R.id.grid_btn_google);
		Button btnFlickr = (Button) v.findViewById(R.id.grid_btn_flickr);

		btnAirliners.setOnClickListener(this);
		btnPlanespotters.setOnClickListener(this);
		btnGoogle.setOnClickListener(this);
		btnFlickr.setOnClickListener(this);

		// Set up GridView
		gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Resume fetcher unless the grid is flinging
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// This listener is used to get the final width of the GridView and then
		// calculate the number of columns and the width of each column.
		// The column width is used to set the height of each view.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				if (adapter.columnCount == 0) {
					// Runs on every layout pass until a column count is set. Division is integer,
					// so partial columns are dropped. Example: width 1080, thumbSize 200, spacing
					// 10 gives 1080 / 210 = 5 columns.
					final int numColumns = (int) Math.floor(gridView.getWidth() / (thumbSize + thumbSpacing));
					// A grid narrower than one thumbnail plus spacing gives 0 columns, so the
					// listener stays attached and retries on the next layout.
					if (numColumns > 0) {
						// Example continued: 1080 / 5 - 10 = 206 px per column.
						final int columnWidth = (gridView.getWidth() / numColumns) - thumbSpacing;
						adapter.columnCount = numColumns;
						// Height is about two thirds of the column width. Example: ceil(206 *
						// 0.665) = ceil(136.99) = 137 px.
						int imageHeight = (int) Math.ceil(columnWidth * (1.33 / 2));
						if (imageHeight != adapter.imageHeight) {
							adapter.imageHeight = imageHeight;
							adapter.itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adapter.imageHeight);
							imageFetcher.setImageSize(imageHeight);
							// getCount returns 0 until columnCount is set, so this is the first
							// point where cells are built.
							adapter.notifyDataSetChanged();
						}
						// This runs after any height update above, so the fetcher is left with the
						// column width as its size.
						imageFetcher.setImageSize(columnWidth);

						// The listener is removed only after a usable column count, so the sizes
						// are computed once per view.
						gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

		progressBar = (ProgressBar) v.findViewById(R.id.pb);

		if (regNumber != null && regNumber.length() > 0) {
			// The task's constructor shows progressBar, so progressBar must be assigned before
			// this call.
			new PhotoLoadTask().execute((Void) null);
		} else {
			showNoData();
		}

		return v;
	}

	/**
	 * Stop fetcher tasks early and flush the cache
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Clears any pause left over from a fling before tasks are told to exit early.
		imageFetcher.setPauseWork(false);
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	/**
	 * Let the fetcher run again and refresh the grid
	 */
	@Override
	public void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);

		// Rebinds visible cells so that each one calls loadImage again after work was stopped in
		// onPause.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Close Caches
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageFetcher.closeCache();
	}

	/**
	 * Build out String URL and load it into browser
	 */
	@Override
	public void onClick(View v) {
		// The registration is preferred and the ICAO code is used only when no registration was
		// passed.
		boolean searchReg = false;

		if (regNumber != null && regNumber.length() > 0) {
			searchReg = true;
		}

		String url = "";

		switch (v.getId()) {

		case R.id.grid_btn_airliners:
			if (searchReg) {
				url = "http://www.airliners.net/search/photo.search?" + "regsearch=" + regNumber;
			} else {
				url = "http://www.airliners.net/search/photo.search?" + "keywords=" + icaoCode;
			}
			break;
		case R.id.grid_btn_flickr:
			if (searchReg) {
				url = "https://www.flickr.com/search/?q=" + regNumber;
			} else {
				url = "https://www.flickr.com/search/?q=" + icaoCode;
			}
			break;
		case R.id.grid_btn_planespotters:
			if (searchReg) {
				url = "https://m.planespotters.net/" + "photos/reg/" + regNumber;
			} else {
				url = "https://m.planespotters.net/" + "search?q=" + icaoCode;
			}
			break;
		case R.id.grid_btn_google:
			if (searchReg) {
				url = "https://www.google.com/search?tbm=isch&q=" + regNumber;
			} else {
				url = "https://www.google.com/search?tbm=isch&q=" + "ICAO " + icaoCode;
			}
			break;
		default:
			// Unknown button
			return;
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	// Options items for menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search_internet:
			// Show grid button panel
			showNoData();
			return true;
		case R.id.clear_cache:
			imageFetcher.clearCache();
			Toast.makeText(getActivity(), R.string.clear_cache_complete_toast, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Open the clicked photo's URL
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// getItemId returns the position, so id indexes imageUrls directly.
		intent.setData(Uri.parse(photoResult.imageUrls.get((int) id)));
		startActivity(intent);
	}

	// Load photo URLs and captions by scraping the registration page with regular expressions
	public class PhotoLoadTask extends AsyncTask<Void, Void, PhotoResult> {
		public PhotoLoadTask() {
			// Runs on the thread that creates the task, which is the UI thread in onCreateView.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public PhotoResult doInBackground(Void... params) {
			String urlpath;
			Pattern pattern;
			PhotoResult result = new PhotoResult();
			HttpURLConnection urlConnection = null;
			BufferedReader bufferedReader;
			String line;
			String resultString;
			StringBuilder stringBuilder;
			Matcher matcher;
			
			try {
				urlpath = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_photos_address", "https://planespotters.net/photos/reg/") + regNumber;
				URL url = new URL(urlpath);
				// Captures thumbnail URLs of the form host/4-8 digits/word characters.jpg, matched
				// case-insensitively.
				pattern = Pattern.compile("<img src=\"(https://t\\.plnspttrs.net/[0-9]{4,8}/[\\w]+\\.jpg)", Pattern.CASE_INSENSITIVE);
				Pattern captionPattern = Pattern.compile("photo_card__data_photographer\">\\s+(\u00A9( [\\S]+)+)", Pattern.CASE_INSENSITIVE);

				urlConnection = (HttpURLConnection) url.openConnection();
				// A connect or read timeout of 2 s throws and is swallowed below, so a slow page
				// ends with an empty result.
				urlConnection.setConnectTimeout(2000);
				urlConnection.setReadTimeout(2000);

				InputStream inputStream = urlConnection.getInputStream();

				if (inputStream != null) {
					bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					stringBuilder = new StringBuilder();

					while ((line = bufferedReader.readLine()) != null) {
						// readLine drops line breaks, so the page is searched as one line.
						stringBuilder.append(line);
					}

					resultString = stringBuilder.toString();

					matcher = pattern.matcher(resultString);

					while (matcher.find()) {
						result.imageUrls.add(matcher.group(1));
					}

					matcher = captionPattern.matcher(resultString);

					while (matcher.find()) {
						result.captions.add(matcher.group(1));
					}
					
					// Trim both lists to the smaller count so that every
					// image has a caption and vice versa.
					int resultsDifference = result.imageUrls.size() - result.captions.size();
					
					// More image urls than captions, trim image urls
					if (resultsDifference > 0) {
						for (int i = 0; i < resultsDifference; i++) {
							result.imageUrls.remove(result.imageUrls.size() -1);
						}
					// More captions than image urls, trim captions
					} else if (resultsDifference < 0) {
						resultsDifference = -resultsDifference;
						for (int i = 0; i < resultsDifference; i++) {
							result.captions.remove(result.captions.size() -1);
						}
					}

					bufferedReader.close();
				}
			} catch (Exception e) {
				// Return whatever was collected before the failure
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Never null; on failure the lists may be empty.
			return result;
		}
		
		@Override
		public void onPostExecute(PhotoResult result) {
			progressBar.setVisibility(View.GONE);
			// On the success path the two lists have been trimmed to equal size, so checking
			// captions is enough.
			if (result != null && result.captions.size() > 0) {
				// The lists are replaced on the shared photoResult that the adapter reads from.
				photoResult.imageUrls = result.imageUrls;
				photoResult.captions = result.captions;
				
				if (gridView != null) {
					// The adapter is attached only when there are results; the grid still shows
					// nothing until the column count is known.
					gridView.setAdapter(adapter);
				}
			} else {
				showNoData();
			}
		}

		@Override
		public void onCancelled() {
			progressBar.setVisibility(View.GONE);
		}
	}

	// Container class for image urls & captions
	public class PhotoResult {
		public ArrayList<String> imageUrls = new ArrayList<String>();
		public ArrayList<String> captions = new ArrayList<String>();
	}

	//Photo Adapter to display photos
	public class PhotoAdapter extends BaseAdapter {

		/**
		 * Stays 0 until the global layout listener computes it.
		 */
		public int imageHeight = 0;
		public int columnCount = 0;
		
		/**
		 * Replaced once the row height is known. Views built earlier are updated by the height
		 * check in getView.
		 */
		public RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		@Override
		public int getCount() {
			// Nothing is shown until the number of columns is known
			return (columnCount == 0) ? 0 : photoResult.imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return photoResult.imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which hold steady only while photoResult is not replaced.
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView photo;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.image_caption, null);
				// The image_caption layout must hold a RecyclingImageView under imgPhoto, or this
				// cast fails.
				photo = (RecyclingImageView) convertView.findViewById(R.id.imgPhoto);
				photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photo.setLayoutParams(itemLayoutParams);
			} else {
				// Reuse the recycled view
				photo = (ImageView) convertView.findViewById(R.id.imgPhoto);
			}

			TextView caption = (TextView) convertView.findViewById(R.id.txtCaption);
			// Positions come from imageUrls, so this relies on captions being at least as long.
			caption.setText(photoResult.captions.get(position));
			caption.setSelected(true);

			// Check the height matches our calculated image height
			if (photo.getLayoutParams().height != imageHeight) {
				photo.setLayoutParams(itemLayoutParams);
			}

			// Called after the layout params are set, so the fetcher loads into a view of the
			// final size.
			imageFetcher.loadImage(photoResult.imageUrls.get(position), photo);
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	}
	
	/**
	 * Only changes visibility. The adapter and photoResult are left as they are.
	 */
	public final void showNoData() {
		// Disable-hide any elements we don't need
		if (gridView != null) {
			gridView.setVisibility(View.GONE);
		}
		
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
}

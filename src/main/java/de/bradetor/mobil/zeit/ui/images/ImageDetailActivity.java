/*
 * Shows every image from an ImageQuery cursor loader in a swipeable pager, opening on the image
 * whose id came as START_ID. Previous and next arrows hide at the ends. A single share intent's
 * stream is rewritten to the page in view and handed to the menu's ShareActionProvider once it
 * exists. The paint and delete actions, and the result of the edit screen, replace the adapter,
 * store an id in startId and notify the images uri. The next onLoadFinished then swaps in fresh
 * data and jumps back to that id. startId is -1 whenever no jump is pending.
 */
package de.bradetor.mobil.zeit.ui.images;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.image.ImageCursor;
import de.bradetor.mobil.zeit.data.image.ImageEditor;
import de.bradetor.mobil.zeit.data.image.ImageQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.ImgUtil;

public class ImageDetailActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Intent extra key for the id of the image to open first.
   */
  public static final String START_ID = "startId";
  /**
   * Request code for ImageEditActivity. onActivityResult reacts only to this code paired with
   * RESULT_OK.
   */
  public static final int EDIT_IMAGE = 1234;

  private ViewPager viewPagerImages;
  private CursorPagerAdapter imgAdapter;
  private ImageView imgNext;
  private ImageView imgPrevious;
  /**
   * Image id to select when the next cursor arrives, or -1 for none. It is cleared after one
   * successful jump, so later reloads keep the user's page.
   */
  private long startId;
  private Uri startUri;
  /**
   * Stays null until onCreateOptionsMenu finds the provider. setShareIntent does nothing before
   * that.
   */
  private ShareActionProvider shareActionProvider;
  private Intent shareIntent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_detail);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("image/jpeg");
    // The stream is a FileProvider content uri, so the receiving app needs this grant to read it.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    viewPagerImages = (ViewPager) findViewById(R.id.viewpager_images);

    imgAdapter = new CursorPagerAdapter();
    viewPagerImages.setAdapter(imgAdapter);

    imgPrevious = (ImageView) findViewById(R.id.img_previous);
    imgNext = (ImageView) findViewById(R.id.img_next);

    // The arrows step one page from the current item. move2pos ignores steps past either end.
    imgPrevious.setOnClickListener(view -> move2pos(viewPagerImages.getCurrentItem() - 1));
    imgNext.setOnClickListener(view -> move2pos(viewPagerImages.getCurrentItem() + 1));

    viewPagerImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int state) {
      }

      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Keeps the arrows and the shared file in step with the visible page. With 3 images,
      // position 2 hides the next arrow and position 0 hides the previous one.
      public void onPageSelected(int position) {
        imgPrevious.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        imgNext.setVisibility(position == imgAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        Uri uri = imgAdapter.getUri(position);
        if (uri != null)
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      }
    });

    // With no extra, this is -1, so onLoadFinished makes no jump and the pager stays on page 0.
    startId = getIntent().getLongExtra(START_ID, -1);

    // Loader id 0 with this activity as callbacks. A later reload of the same loader lands in
    // onLoadFinished again.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  private void move2pos(int pos) {
    if (pos >= 0 && pos < imgAdapter.getCount())
      viewPagerImages.setCurrentItem(pos);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return ImageQuery.all().createLoader(ImageDetailActivity.this);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Scans the rows in order for startId before the adapter gets the cursor. The adapter
    // positions the cursor itself on each use, so the scan leaving it elsewhere does not matter.
    ImageCursor images = new ImageCursor(data);

    int selectedPos = -1;
    if (startId != -1 && data != null) {
      //
      // Gleich die richtige Seite darstellen
      //
      for (images.moveToFirst(); !images.isAfterLast(); images.moveToNext()) {
        if (images.getId() == startId) {
          selectedPos = images.getPosition();
          // The authority is the package name plus ".provider". The file is found only by the
          // image id.
          startUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", ImgUtil.getFileWithId(startId));
          shareIntent.putExtra(Intent.EXTRA_STREAM, startUri);
          break;
        }
      }
    }

    imgAdapter.swapCursor(images);

    // The jump happens without animation. Arrow visibility is set here too because onPageSelected
    // does not cover the case where the page index stays the same, such as position 0.
    if (selectedPos > -1) {
      viewPagerImages.setCurrentItem(selectedPos, false);
      startId = -1;

      imgPrevious.setVisibility(selectedPos == 0 ? View.GONE : View.VISIBLE);
      imgNext.setVisibility(selectedPos == imgAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // With no cursor, getCount reports 0, so the pager shows no pages.
    imgAdapter.swapCursor(null);
  }

  /**
   * Feeds the pager from an ImageCursor. For each position it moves the cursor to that row and
   * builds a new ImageFragment from it.
   */
  public class CursorPagerAdapter extends FragmentStatePagerAdapter {

    private ImageCursor cursor;

    public CursorPagerAdapter() {
      super(ImageDetailActivity.this.getSupportFragmentManager());
    }

    public Uri getUri(int position) {
      // Returns null when the position has no row, and onPageSelected then keeps the previous
      // stream.
      if (cursor.moveToPosition(position)) {
        return FileProvider.getUriForFile(ImageDetailActivity.this, getPackageName() + ".provider", ImgUtil.getFileWithId(cursor.getId()));
      }
      return null;
    }

    /**
     * notifyDataSetChanged makes the pager query getCount again and rebuild its pages against the
     * new cursor.
     */
    public void swapCursor(ImageCursor c) {
      cursor = c;
      notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int pos) {
      // The pager asks for items only when getCount is above 0, and that needs a cursor.
      if (cursor == null)
        throw new IllegalArgumentException();

      ImageFragment img = new ImageFragment();
      // A position with no row yields a fragment without an image.
      if (cursor.moveToPosition(pos)) {
        img.setImage(cursor.getParcelableInstance());
      }
      return img;
    }

    @Override
    public int getCount() {
      return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Returns -1 when there is no cursor or no row at the current page. This value is passed to
     * the edit screen and stored as startId.
     */
    public long getCurrentId() {
      if (cursor != null && cursor.moveToPosition(viewPagerImages.getCurrentItem())) {
        return cursor.getId();
      }
      return -1;
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.actionbar_photo_handling, menu);
    // Checks every menu item. If several carry a ShareActionProvider, the last one wins.
    for (int i = 0; i < menu.size(); i++) {
      if (MenuItemCompat.getActionProvider(menu.getItem(i)) instanceof ShareActionProvider)
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.getItem(i));
    }
    // Pushes the intent built so far, which may already hold a stream set in onLoadFinished.
    setShareIntent(shareIntent);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpTo(this, new Intent(ImageDetailActivity.this, ReportOverviewActivity.class));
        return true;
      case R.id.actionbar_paint:
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewPagerImages.getWindowToken(), 0);
        Intent startPaintViewIntent = new Intent(ImageDetailActivity.this, ImageEditActivity.class);
        // ImageEditActivity reads the id under "image_id".
        startPaintViewIntent.putExtra("image_id", imgAdapter.getCurrentId());
        startActivityForResult(startPaintViewIntent, EDIT_IMAGE);
        return true;
      case R.id.actionbar_delete:
        deleteImage();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  void setShareIntent(Intent shareIntent) {
    if (shareActionProvider != null) {
      shareActionProvider.setShareIntent(shareIntent);
    }
  }

  /**
   * Picks the neighbour to show after deleting: the previous page if there is one, else the next
   * one, else none, which closes the activity. Examples: current 2 gives 1; current 0 with 3 pages
   * gives 1; current 0 with 1 page gives 1, which equals the count, so it becomes -1 and finish()
   * runs.
   */
  private void deleteImage() {
    int current = viewPagerImages.getCurrentItem();
    // getItem builds a fresh fragment from the cursor row. It is used here only to get the Image
    // at that position.
    ImageFragment currentFragment = (ImageFragment) imgAdapter.getItem(current);

    int pageToShow = current - 1;
    if (pageToShow < 0) {
      pageToShow = current + 1;
      if (pageToShow == imgAdapter.getCount())
        pageToShow = -1;
    }

    // The old cursor still holds its rows after the delete, so the neighbour's id can still be
    // read from it below.
    ImageEditor.delete(this, currentFragment.getImage());

    if (pageToShow > -1) {
      Fragment f = imgAdapter.getItem(pageToShow);
      // The neighbour's id becomes the jump target for the reload that follows.
      startId = ((ImageFragment) f).getImage().getId();

      // The new adapter has no cursor, so the pager is empty until the reload triggered by
      // notifyChange reaches onLoadFinished.
      imgAdapter = new CursorPagerAdapter();
      viewPagerImages.setAdapter(imgAdapter);
      getContentResolver().notifyChange(ContentUri.IMAGES.getUri(), null);
    } else finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == ImageDetailActivity.EDIT_IMAGE && resultCode == RESULT_OK) {
      // The current id is read before the adapter is replaced, because the new adapter reports -1.
      // The fresh adapter rebuilds the pages so the edited image is decoded again.
      startId = imgAdapter.getCurrentId();

			/* Adapter renewal */
      imgAdapter = new CursorPagerAdapter();
      viewPagerImages.setAdapter(imgAdapter);
      getContentResolver().notifyChange(ContentUri.IMAGES.getUri(), null);
    }
  }
}

/*
 * Runs the card design selection screen. For the picture card type it lists the saved card_*.png
 * files from app-private storage in a grid. There the user can enter a select mode and delete
 * files, or tap the camera button. That button works through the camera permission and, below
 * Android Q, the storage write permission. It then opens a chooser offering the camera or a
 * document picker. The chosen image's URI and its EXIF rotation go to CardCropImage. Other card
 * types load their designs through an ApiAsyncTask on every resume. The serializable session holds
 * the card type, mode and rotation across recreation, and the static photoUri keeps the camera
 * target between launchCamera and onActivityResult.
 */
package jp.belvevio.edyapp.android.view.card;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cardtype.CardDesignLoadCallback;
import cardtype.CardType;

import util.ClickGuard;

import clicklistener.TrashButtonClickListener;

import advice.ClickAdvice;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

import app.crash.ErrorReporter;

import params.DialogParams;
import app.dialog2.SerializableDialogButtonClickListener;

import grid.CardDesignAdapter;

import image.BitmapImageDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import reflect.signature.Invocation;

import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import model.CropImageParameter;
import model.CardDesignSelectSession;

import parser.CardDesignParser;

import androidx.core.content.PermissionChecker;

import androidx.core.app.ActivityCompat;

import request.CardDesignRequest;

import edy.net.request.ApiAsyncTask;
import vb.Presenter;
import vb.PresenterOwner;

import tracking.ScreenTrackingAspect;

import dialog.DialogHelper;


/**
 * カードデザインの選択画面です。
 *
 */
public class CardDesignSelect extends BaseActivity
        implements PresenterOwner {

    /**
     * Join point descriptions for onCreate and onBackPressed, built once in the static block below
     * and handed to ScreenTrackingAspect at the start of those two methods.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;
    public static Invocation.InvocationTarget onBackPressedJoinPoint;

    /**
     * 写真撮影による元画像のUri
     */
    public static Uri photoUri;
    /**
     * Read and written only through the PresenterOwner getter and setter below; no other code in
     * this class touches it.
     */
    public Presenter presenter;

    /**
     * セッション情報
     */
    public CardDesignSelectSession session;

    /**
     * カードデザイングリッド
     */
    @BindView(R.id.gv_card_design)
    public GridView designGrid;

    /**
     * カードの背景画像
     */
    public Bitmap cardBitmap = null;

    /**
     * 背景選択画面上部カードプレビュー画像
     */
    public ImageView previewImage;


    /**
     * アダプタ
     */
    public CardDesignAdapter adapter;

    /**
     * 保存済みカードファイルリスト
     */
    public List<File> cardFiles;

    /**
     * ツールバー
     */
    @BindView(R.id.toolbar_card_design_select)
    public Toolbar mToolbar;

    /**
     * ゴミ箱アイコン
     */
    @BindView(R.id.ib_trash_icon)
    public ImageButton mTrashButton;

    /**
     * 編集状態から選択状態に戻る文字列の部分
     */
    @BindView(R.id.tv_exe_delete)
    public TextView mTvExeDelete;

    /**
     * UIパーツ（見出し）
     */
    @BindView(R.id.tv_cardlist_title)
    public TextView textViewCardListTitle;

    /**
     * カメラボタン
     */
    @BindView(R.id.btn_take_picture_card)
    public Button cameraButton;

    /**
     * 画像が一枚もないときに表示するテキスト
     */
    @BindView(R.id.tv_card_no_data)
    public TextView zeroText;


    static {
        // Builds the static join point parts once per class load, so each tracked call only wraps
        // them with the current instance and its arguments.
        SignatureFactory factory = new SignatureFactory("CardDesignSelect.java", CardDesignSelect.class);
        onCreateJoinPoint = factory.makeStaticPart("method-execution", factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.card.CardDesignSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 131);
        onBackPressedJoinPoint = factory.makeStaticPart("method-execution", factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.card.CardDesignSelect", "", "", "", "void"), 549);
    }

    @Override
    public Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * カメラからの返戻
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 41 is the request code launchCamera passes with the camera/gallery chooser. Results for
        // other codes are left to the superclass call above.
        if (41 == requestCode) {
            // 写真を撮った場合
            if (RESULT_OK != resultCode) {
                // Cancelled or failed capture or pick: nothing is handed to the crop screen.
                return;
            }

            Uri uri = null;
            // A document picked from the gallery arrives as the result's data URI. A camera
            // capture written to EXTRA_OUTPUT may return no data, so the photoUri set by
            // launchCamera is used instead.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = photoUri;
            }

            if (uri == null) {
                // Neither the result nor photoUri gives a URI, so there is no image to crop.
                return;

            } else {
                // The rotation is stored on the session because startCropActivity reads it from
                // there when it builds the crop parameters, so this step must come before that
                // call.
                CardDesignSelectSession session = this.session;
                // 撮影した写真の回転角度
                session.rotation = getCameraImageRotation(uri);

                // Passes the URI's path component to the media scanner as a jpeg so the picture
                // can appear in the device's media listings. The scan runs asynchronously with no
                // completion callback.
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{uri.getPath()},
                        new String[]{"image/jpeg"}, null);

                try {
                    // The crop screen is started with the same URI; if no activity can be
                    // resolved, an error dialog is shown instead of letting the exception escape.
                    startCropActivity(uri);

                } catch (ActivityNotFoundException e) {
                    showErrorDialog(getString(R.string.error_read_image));
                }
            }
        }
    }

    /**
     * 撮影画像の回転角度を取得
     *
     * @param fileUri 画像URL
     * @return 画像の角度
     */
    private int getCameraImageRotation(Uri fileUri) {
        // 端末の写真撮影時の画像状態をexifから取得してimageViewに適用する。
        // （撮影時、カメラが横向きになっている場合に補正するため）
        int imageRotateDegree = 0;
        // Any failure while opening the stream or reading EXIF lands in the catch below and leaves
        // the result at 0, so a missing rotation never stops cropping.
        try {
            ExifInterface exifInterface;
            // From API 24 ExifInterface can read from a stream, so the URI is opened through the
            // content resolver. Older versions need a filesystem path resolved by getPathFromUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = getContentResolver().openInputStream(fileUri)) {
                    exifInterface = new ExifInterface(in);
                }
            } else {
                String path = getPathFromUri(fileUri);
                // No resolvable path: the image is treated as unrotated.
                if (StringUtil.isEmpty(path)) {
                    return imageRotateDegree;
                }
                exifInterface = new ExifInterface(path);
            }
            // A missing orientation tag defaults to ORIENTATION_NORMAL, which matches none of the
            // branches below and keeps 0.
            int tag = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped, and mirrored or transposed orientations
            // stay at 0. Example: ORIENTATION_ROTATE_270 yields 270.
            if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                imageRotateDegree = 90;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                imageRotateDegree = 180;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                imageRotateDegree = 270;
            }
        } catch (Exception ignored) {
        }

        return imageRotateDegree;
    }

    /**
     * Uriからファイルパスを取得
     *
     * @param uri 画像Uri
     * @return ファイルパス
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final String getPathFromUri(Uri uri) {
        // Resolves the URI by provider. Media and download documents are queried for their DATA
        // column, and primary external storage documents are joined to the external storage root.
        // Other content and file URIs return their raw path component. Anything else gives null.
        String path = null;
        boolean isDocumentUri = DocumentsContract.isDocumentUri(this, uri);
        String authority = uri.getAuthority();
        if (isDocumentUri && "com.android.providers.media.documents".equals(authority)) {
            // MediaProvider
            String wholeID = DocumentsContract.getDocumentId(uri);
            // The document ID is split on colons and the last part is used as the _ID value in the
            // selection. Example: an ID of image:1234 selects row 1234.
            String[] splits = wholeID.split(":");
            String id = splits[splits.length - 1];
            String[] projection = { MediaStore.Images.Media.DATA };
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = new String[] { id };
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
            // Only the first matching row is read; path stays null when the query returns no rows.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
            return path;
        }
        if (isDocumentUri && "com.android.externalstorage.documents".equals(authority)) {
            // ExternalStorageProvider
            String wholeID = DocumentsContract.getDocumentId(uri);
            String[] splits = wholeID.split(":");
            // Only the primary volume is mapped, and other volumes fall through to the scheme
            // checks further down. Example: primary:DCIM/a.jpg becomes the external storage root
            // followed by /DCIM/a.jpg.
            if ("primary".equalsIgnoreCase(splits[0])) {
                return Environment.getExternalStorageDirectory() + "/" + splits[1];
            }
        }
        if (isDocumentUri && "com.android.providers.downloads.documents".equals(authority)) {
            // DownloadsProvider
            String id = DocumentsContract.getDocumentId(uri);
            // The download document ID is parsed as a long and appended to the public downloads
            // URI. A non-numeric ID throws NumberFormatException, which the catch in
            // getCameraImageRotation absorbs.
            Uri contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    Long.valueOf(id));

            String[] projection = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(contentUri, projection, null, null, null);
            if (cursor == null) {
                return path;
            }
            // The cursor is closed in finally, even when getColumnIndexOrThrow throws because the
            // DATA column is absent.
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.MediaColumns.DATA);
                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
            return path;
        }
        // Any other content URI, including non-document ones, returns its path component as it
        // stands.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // MediaStore (and general)
            return uri.getPath();
        }
        // A file URI is not an expected input here, so the case is reported to the error reporter
        // before its path is returned.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File
            ErrorReporter.getInstance().recordException(new UnexpectedCaseException());
            return uri.getPath();
        }
        // Neither a content nor a file scheme: no path can be given.
        return null;
    }

    @Override
    public void onBackPressed() {

        // Tracking runs before the mode check, so it is recorded even when back only leaves select
        // mode.
        Invocation makeJP = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        ScreenTrackingAspect.aspectOf().onBackPressedAdvice(makeJP);

        // パターンリスト表示中はグリッド選択モードを終了する
        if (session.transitionParameter.cardType == CardType.PICTURE &&
                session.mode == CardDesignAdapter.Mode.SELECTABLE) {

            // For picture cards in select mode, back returns the grid to normal mode and keeps the
            // screen open. In every other case the activity's default back handling runs.
            enterNormalMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Invocation makeJP = SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState);
        ScreenTrackingAspect.aspectOf().onCreateAdvice(makeJP);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_design_select);
        // Fills the @BindView fields through CardDesignSelect_ViewBinding. It must come after
        // setContentView so the views exist, and before the toolbar and listeners below use them.
        ButterKnife.bind(this);

        // A fresh start builds the session from the caller's TRANSITION_PARAMETER extra. A
        // recreation restores the session stored by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            final CardDesignSelectSession.TransitionParameter transitionParameter =
                    (CardDesignSelectSession.TransitionParameter) getIntent()
                    .getSerializableExtra("TRANSITION_PARAMETER");
            session = new CardDesignSelectSession(transitionParameter);
        } else {
            session = (CardDesignSelectSession) savedInstanceState.getSerializable(
                    "SAVE_INSTANCE_DESIGN_SELECT");
            // photoUri is static and survives recreation within the same process, so the saved
            // copy is read back only when the field is null.
            if (photoUri == null) {
                photoUri = savedInstanceState.getParcelable("SAVE_INSTANCE_PHOTO_URI");
            }
        }

        // ActionBarのメニューをActivityに設定
        setSupportActionBar(mToolbar);
        // The camera, trash and exit-delete controls are wired only for the picture card type. The
        // camera button is made visible only on devices that report a camera feature.
        if (session.transitionParameter.cardType == CardType.PICTURE) {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature(
                    PackageManager.FEATURE_CAMERA)) {
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setOnClickListener(new CameraClickListener(this));
            }

            // ゴミ箱アイコンのクリックにより削除モードへ移行
            mTrashButton.setOnClickListener(new TrashButtonClickListener(this));

            // 選択状態に戻る場合
            mTvExeDelete.setOnClickListener(new ExeDeleteClickListener(this));
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to the preview view and adapter before the superclass teardown.
        previewImage = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // 42 is the camera permission request and 43 the storage write request, both issued from
        // this class. Any other code goes to the superclass.
        if (requestCode == 42 ||
                requestCode == 43) {
            if (requestCode == 42) {
                // Exactly one granted result is required. An empty result array counts as denial.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // カメラが許可された
                    if (requestWritePermissionIfNeeded()) {
                        // Below Android Q the write permission may still be missing. Its own
                        // result, code 43, launches the camera, so this path stops here.
                        return;
                    }
                    launchCamera();
                } else {
                    // カメラ使用が許可されなかった
                    Toast.makeText(this,
                            getString(R.string.err_no_camera_permission),
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 43) {
                // The camera permission is checked again rather than assumed, so whichever grant
                // arrives last leads to launchCamera.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 外部ストレージへの書き込みが許可された

                    // カメラ使用の有無を確認する
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // カメラ使用の許可を要求する
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                42);
                    } else {
                        // カメラ使用の許可が出ているならば、カメラを使用可能にする
                        launchCamera();
                    }
                } else {
                    // 外部ストレージへの書き込みが許可されなかった
                    Toast.makeText(this,
                            getString(R.string.err_no_read_external_storage_permission),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Results for requests this class did not issue.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The list title is set from the card type, and the type then decides where the designs
        // come from.
        CardType type = session.transitionParameter.cardType;
        textViewCardListTitle.setText(type.getId());

        // Picture cards reload the saved files on every resume, so the grid reflects files changed
        // while the screen was hidden. Other types fetch designs over the network, and
        // CardDesignLoadCallback receives the parsed result.
        switch (type) {
            case PICTURE:
                // 画像選択のみのカードの場合
                loadStoredCards();
                break;

            default:
                // Runs on the thread pool executor so this request does not queue behind other
                // AsyncTasks on the default serial executor.
                new ApiAsyncTask<>(
                        getApplicationContext(),
                        new CardDesignRequest(this),
                        new ApiTransformer(),
                        new CardDesignParser(),
                        new CardDesignLoadCallback(this))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads when restoring.
        outState.putSerializable("SAVE_INSTANCE_DESIGN_SELECT", session);
        outState.putParcelable("SAVE_INSTANCE_PHOTO_URI", photoUri);
    }

    /**
     * カメラを開く
     */
    public final void launchCamera() {
        // A new capture target is created each time the chooser opens. It is kept in the static
        // photoUri so onActivityResult can find the image when the camera returns no data.
        try {
            // 写真の格納先を生成
            photoUri = createImageUri();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            // カメラでの撮影を行う場合
            // カメラ画像格納
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // カメラ画像格納先指定
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // The camera is the chooser's main target, and a document picker limited to jpeg, png
            // and gif is added as an extra initial intent. One chooser therefore offers both
            // taking a photo and picking an existing image.
            Intent intentGallery = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
            intentGallery.setType("*/*");
            intentGallery.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "image/jpeg",
                    "image/png",
                    "image/gif"
            });

            Intent intent = Intent.createChooser(intentCamera,
                    getString(R.string.title_image_chooser));
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{intentGallery});
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The result comes back to onActivityResult under request code 41.
            startActivityForResult(intent, 41);

        } catch (ActivityNotFoundException e) {

            // Raised when no activity can handle the chooser.
            showErrorDialog(getString(R.string.error_camera_function));
        }
    }

    /**
     * 書き込み権限設定
     *
     * @return 権限を要求した場合true
     */
    public final boolean requestWritePermissionIfNeeded() {
        boolean requestFlag = false;
        // Write permission is requested only below Android Q. From Q on, createImageUri inserts
        // into MediaStore instead of writing a file under DCIM.
        if (Build.VERSION_CODES.Q > Build.VERSION.SDK_INT) {
            if (PermissionChecker.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        43
                );
                // true tells the caller to stop; the flow resumes in onRequestPermissionsResult
                // with code 43.
                requestFlag = true;
            }
        }
        return requestFlag;
    }

    /**
     * 画像格納用ファイル(Uri)を生成
     *
     * @return 生成したファイルのUri
     */
    public final Uri createImageUri() {
        // カメラ画像格納ファイル名生成
        final Calendar c = Calendar.getInstance();
        // The name is IMG_ followed by the current date and time down to the second, in the
        // device's default locale, so two captures within the same second share a name.
        String sdf = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(c.getTime());
        String fileName = sdf + ".jpg";

        // カメラ画像格納先生成
        Uri collection;
        // From Android Q a MediaStore image row is inserted under DCIM/Camera and its content URI
        // is returned. insert can return null, and onActivityResult then falls back to the result
        // data or gives up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            collection = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {
            // Below Q the DCIM/Camera directory is created if needed. The file URI is wrapped by
            // FileProvider so the camera app receives a content URI rather than a file URI.
            File dir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Camera");
            dir.mkdirs();

            File file = new File(dir.getPath(), fileName);

            collection = FileProvider.getUriForFile(this, "jp.belvevio.edyapp.provider", file);

        }

        return collection;
    }

    /**
     * 端末. 内蔵 画像を取得し、カードデザイン作成画面に遷移
     */
    public final void startCropActivity(Uri fileUri) {
        // The crop screen receives the card's picture ID, the image URI as a string and the
        // session's rotation, so the rotation must already be set for this image.
        CropImageParameter.TransitionParameter transitionParameter
                = new CropImageParameter.TransitionParameter(session.transitionParameter.pictureId,
                fileUri.toString(),
                session.rotation);

        final Intent intent = new Intent(this, CardCropImage.class);
        intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
        startActivity(intent);
    }

    /**
     * 選択モードの解除と画面の初期化
     */
    public final void enterNormalMode() {

        // Session and adapter modes are kept equal, and the checked positions are cleared so no
        // stale selection carries into the next select mode. Requires an adapter, which
        // loadStoredCards creates only when at least one file exists.
        session.mode = CardDesignAdapter.Mode.NORMAL;
        adapter.mode = session.mode;
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();

        // 画像が存在する場合のみ表示
        if (adapter.getCount() > 0) {
            // The trash icon is shown only when the grid has something to delete.
            mTrashButton.setVisibility(View.VISIBLE);
        } else {
            mTrashButton.setVisibility(View.GONE);
        }
        cameraButton.setVisibility(View.VISIBLE);
        // The exit-delete text is hidden in both normal and select mode.
        mTvExeDelete.setVisibility(View.GONE);
    }

    /**
     * カード情報のロード
     */
    public final void loadStoredCards() {
        // Lists the app-private files directory and keeps only regular files whose names start
        // with card_ and end with .png.
        File[] files = getApplicationContext().getFilesDir().listFiles();
        List<File> targetFiles = new ArrayList<>();
        for (File f : files) {
            String fileName = f.getName();
            if (f.isFile() && fileName.startsWith("card_")
                    && fileName.endsWith(".png")) {
                targetFiles.add(f);
            }
        }
        if (!targetFiles.isEmpty()) {
            // Sorted by File's natural order, which compares paths as strings. Example:
            // card_10.png sorts before card_2.png.
            Collections.sort(targetFiles);
        }
        // cardFiles is never null after this method. The camera listener reads its size for the
        // ten-card limit.
        cardFiles = new ArrayList<>();
        if (!targetFiles.isEmpty()) {
            cardFiles = targetFiles;
        }

        // No saved cards: the grid and trash icon are hidden and the empty message is shown in
        // their place.
        if (cardFiles.isEmpty()) {
            mTrashButton.setVisibility(View.GONE);
            designGrid.setVisibility(View.GONE);
            zeroText.setVisibility(View.VISIBLE);
            zeroText.setText(R.string.stored_card_design_zero);
        } else {
            mTrashButton.setVisibility(View.VISIBLE);
            designGrid.setVisibility(View.VISIBLE);
            zeroText.setVisibility(View.GONE);

            // グリッドにアダプターを設定
            adapter = new CardDesignAdapter(this, cardFiles);
            // A new adapter is created on every load, so any checked positions in the previous one
            // are dropped along with it.
            designGrid.setAdapter(adapter);

            // Grid taps are handled by CardDesignItemClickListener with this activity.
            designGrid.setOnItemClickListener(
                    new CardDesignItemClickListener(this));
        }
    }

    /**
     * エラーダイアログの表示
     *
     * @param message メッセージ
     */
    public final void showErrorDialog(String message) {

        // エラーダイアログ情報の設定
        DialogParams dialog = new DialogParams();
        // cancelable is off, and the close button runs EnterNormalModeListener, which returns the
        // grid to normal mode.
        dialog.message = message;
        dialog.negativeLabel = getString(R.string.btn_close);
        dialog.negativeListener = new EnterNormalModeListener(null);
        dialog.cancelable = false;

        DialogHelper.show(this, dialog);
    }

    //--------------------------------------------------------------------------
    // inner class
    //--------------------------------------------------------------------------

    /**
     * 選択モードに移行する場合イベント
     */
    public static class EnterSelectModeListener
            implements SerializableDialogButtonClickListener {

        /**
         * コンストラクタ
         */
        public EnterSelectModeListener(TrashButtonClickListener listener) {
            // 特に処理なし
        }

        /**
         * ダイアログ激発時イベント
         *
         * @param dialog ダイアログ
         * @param button ボタンID
         */
        @Override
        public void onButtonClick(FragmentActivity dialog,
                DialogInterface d, int button) {

            // The static listener holds no activity reference, so it gets the current activity
            // from the callback argument after recreation. The cast requires the dialog to be
            // hosted by this screen.
            enterSelectMode((CardDesignSelect) dialog);
        }
    }

    /**
     * 選択モードの処理
     */
    public static void enterSelectMode(final CardDesignSelect activity) {
        // Counterpart of enterNormalMode. It sets both modes to SELECTABLE and clears the checks,
        // then hides the trash, camera and exit-delete controls.
        activity.session.mode
                = CardDesignAdapter.Mode.SELECTABLE;
        activity.adapter.mode = activity.session.mode;
        activity.adapter.checkedPositions.clear();
        activity.adapter.notifyDataSetChanged();
        activity.mTrashButton.setVisibility(View.GONE);
        activity.cameraButton.setVisibility(View.GONE);
        activity.mTvExeDelete.setVisibility(View.GONE);
    }

    //--------------------------------------------------------------------------
    // inner class
    //--------------------------------------------------------------------------

    /**
     * 画像削除処理
     */
    public static class DeleteSelectedListener
            implements SerializableDialogButtonClickListener {

        public DeleteSelectedListener(TrashButtonClickListener listener) {
            // 特に処理なし
        }

        /**
         * ダイアログ激発時イベント
         *
         * @param dialog ダイアログ
         * @param button ボタンID
         */
        @Override
        public void onButtonClick(FragmentActivity dialog,
                DialogInterface d, int button) {

            CardDesignSelect activity
                    = (CardDesignSelect) dialog;

            // Keys are grid positions, which index cardFiles because the adapter was built from
            // that list, and values are the checked flags.
            SparseBooleanArray booleanArray = activity.adapter.checkedPositions;
            int count = booleanArray.size();
            // Walks the entries from last to first, deleting the file at each checked position and
            // skipping entries stored as false.
            while (--count >= 0) {
                int key = booleanArray.keyAt(count);
                if (booleanArray.get(key)) {
                    File file = activity.cardFiles.get(key);
                    file.delete();
                }
            }

            // Normal mode is restored first to clear the old adapter's checks. loadStoredCards
            // then rebuilds the list from the files left on disk and sets the final trash
            // visibility, hiding it when every file was deleted.
            activity.enterNormalMode();

            activity.loadStoredCards();
        }
    }

    //--------------------------------------------------------------------------
    // inner class
    //--------------------------------------------------------------------------

    /**
     * カード背景画像保存イベント
     */
    public static class SaveDesignListener
            implements SerializableDialogButtonClickListener {

        /**
         * コンストラクタ
         */
        public SaveDesignListener(TrashButtonClickListener listener) {
            // 特に処理なし
        }

        /**
         * ダイアログ激発時イベント
         *
         * @param f ダイアログ
         * @param id ボタンID
         */
        @Override
        public void onButtonClick(FragmentActivity f,
                DialogInterface dialog, int id) {
            CardDesignSelect design
                    = (CardDesignSelect) f;

            // The image is written to app-private storage as the picture ID plus .png, and
            // MODE_PRIVATE replaces any earlier file of that name.
            String pictureId = design.session.transitionParameter.pictureId;
            Context context = design.getApplicationContext();

            // A bitmap held in cardBitmap is saved in preference to the preview; the preview's
            // drawable is used only when cardBitmap is null.
            if (design.cardBitmap != null) {
                try (FileOutputStream imgOutputStream
                             = context.openFileOutput(
                        pictureId + ".png",
                        MODE_PRIVATE)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    design.cardBitmap.compress(Bitmap.CompressFormat.PNG,
                            100, imgOutputStream);
                    imgOutputStream.flush();
                } catch (IOException e) {
                    // On a write failure the error is reported and the screen stays open without
                    // setting a result.
                    ErrorReporter.getInstance().recordException(e);
                    return;
                }
            } else {
                // プレビュー画像が取得できない場合のエラー
                if (design.previewImage == null || design.previewImage.getDrawable() == null) {
                    // エラーダイアログ情報の設定
                    DialogParams dialogArg = new DialogParams();
                    // No bitmap and no preview: an error dialog is shown instead. The state-loss
                    // variant lets it appear even after the activity's state has been saved.
                    dialogArg.message = design.getString(R.string.error_select_design);
                    dialogArg.negativeLabel = design.getString(R.string.btn_close);
                    dialogArg.negativeListener = new EnterNormalModeListener(null);
                    dialogArg.cancelable = false;
                    DialogHelper.showAllowingStateLoss(design, dialogArg);
                    return;
                }
                // The preview drawable is cast to BitmapImageDrawable, and the bitmap held in its
                // state is what gets written.
                BitmapImageDrawable bitmapDrawable
                        = (BitmapImageDrawable) design.previewImage.getDrawable();

                try (FileOutputStream imgOutputStream
                             = context.openFileOutput(
                        pictureId + ".png",
                        MODE_PRIVATE)) {
                    bitmapDrawable.state.bitmap
                            .compress(Bitmap.CompressFormat.PNG,
                                    100,
                                    imgOutputStream);
                    imgOutputStream.flush();
                } catch (IOException e) {
                    ErrorReporter.getInstance().recordException(e);
                    return;
                }
            }

            // Reached only when the image was written.
            design.setResult(RESULT_OK);
            design.finish();
        }
    }

    //--------------------------------------------------------------------------
    // inner class
    //--------------------------------------------------------------------------

    /**
     * カメラ起動ボタンイベント
     */
    public class CameraClickListener
            implements View.OnClickListener {

        /**
         * onTap reads the activity through this weak reference and returns early once it has been
         * cleared.
         */
        public final WeakReference<CardDesignSelect> activityRef;

        /**
         * Join point description for onClick, built once in this class's static block.
         */
        public static Invocation.InvocationTarget onClickJoinPoint;

        /**
         * コンストラクタ
         *
         * @param activityReference アクティビティの参照
         */
        public CameraClickListener(CardDesignSelect activityReference) {
            super();
            activityRef = new WeakReference<>(activityReference);
        }

        /**
         * 実行可能な場合イベント
         *
         * @param v 画面部品ID
         */
        @Override
        public void onClick(View v) {
            // Click tracking runs before the double-tap guard, so it records every tap, including
            // ignored ones.
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArg(onClickJoinPoint, this, this, v));
            // Any throwable raised while handling the tap is reported to the error reporter rather
            // than propagated.
            try {
                // 二重押下防止
                if (ClickGuard.canClick(ClickGuard.lastClickTime)) {
                    // 前回タップ時刻を更新する
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    // The shared last-click time is stamped before handling the tap, so the next
                    // tap is measured from this one.
                    onTap(this);
                } else {
                    // Rejected tap. If the clock now reads earlier than the stored time, the
                    // stored time is moved to 500 ms before now so taps are not blocked until the
                    // clock catches up. Example: stored 10,000 and current 8,000 give 7,500.
                    long current = System.currentTimeMillis();
                    if (current < ClickGuard.lastClickTime) {
                        // システム日付が戻されたとき
                        // 次回有効になるようにする
                        ClickGuard.lastClickTime = current - 500L;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().recordException(e);
            }
        }

        /**
         * タップ時イベント
         *
         * @param listener リスナ
         */
        public static final void onTap(CameraClickListener listener) {
            CardDesignSelect activity
                    = listener.activityRef.get();
            if (activity == null) {
                return;
            }

            // カメラ使用の有無を確認する
            if (PermissionChecker.checkSelfPermission(
                    listener.outerActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // カメラを使用の許可を求める
                ActivityCompat.requestPermissions(
                        listener.outerActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        42);
                // The flow continues in onRequestPermissionsResult with code 42.
                return;
            }

            // Below Android Q a missing write permission is requested next, and result code 43
            // resumes the flow there.
            if (listener.outerActivity().requestWritePermissionIfNeeded()) {
                return;
            }

            // カメラの使用が許可されている場合は、カメラを起動する
            if (listener.outerActivity().cardFiles.size() >= 10) {
                // At ten or more saved cards a limit dialog is shown instead of the camera.
                // Example: 9 cards launch the camera, 10 show the dialog.
                DialogParams dialog = new DialogParams();
                dialog.title = activity.getString(R.string.card_image_limit_title);
                dialog.message = activity.getString(R.string.card_image_limit_message);
                dialog.negativeLabel = activity.getString(R.string.card_image_limit_btn_close);
                dialog.cancelable = true;
                DialogHelper.show(
                        activity,
                        dialog);
            } else {
                // Every check has passed, so the chooser opens.
                listener.outerActivity().launchCamera();
            }
        }

        /**
         * Returns the enclosing instance. onTap uses it for the permission requests and the camera
         * launch, while its null check uses the weak reference.
         */
        private CardDesignSelect outerActivity() {
            return CardDesignSelect.this;
        }

        static {
            // Builds the static join point for onClick once, when this listener class is loaded.
            SignatureFactory factory = new SignatureFactory("CardDesignSelect.java", CameraClickListener.class);
            onClickJoinPoint = factory.makeStaticPart("method-execution", factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.card.CardDesignSelect$CameraClickListener", "android.view.View", "v", "", "void"), 207);
        }
    }

    //--------------------------------------------------------------------------
    // inner class
    //--------------------------------------------------------------------------

    /**
     * 選択状態に戻る場合リスナ
     */
    public static class EnterNormalModeListener
            implements SerializableDialogButtonClickListener {

        public EnterNormalModeListener(TrashButtonClickListener listener) {
            // 特に処理なし
        }

        @Override
        public void onButtonClick(FragmentActivity dialog,
                DialogInterface d, int button) {

            final CardDesignSelect activity
                    = (CardDesignSelect) dialog;
            // Used as the close action of error dialogs, so closing one also leaves select mode.
            activity.enterNormalMode();
        }
    }
}

/*
 * Requests the point list for a card once the fragment's activity exists and hands the result to a
 * listener stored in the fragment's own arguments. startLoading builds the request from the card
 * IDm and Edy number arguments and runs it as a DialogRequestTask under loader id 1, with a
 * PointListLoader as callback. The callback holds no fragment reference; it finds the fragment
 * again by tag, turns a missing response into a failed bean, destroys the loader, calls the
 * listener and records success in the arguments, so later startLoading calls skip the request.
 */
package app.point.issuer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointGetPointListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetPointListResultBean;

import edy.net.request.ApiResponse;
import edy.net.request.DialogRequestTask;

public class PointListFragment extends Fragment {

   public static final int LOADER_ID = 0;

   private static final String ARGUMENT_KEY_CARD_IDM = "ARGUMENT_KEY_CARD_IDM";
   private static final String ARGUMENT_KEY_EDY_NO = "ARGUMENT_KEY_EDY_NO";
   private static final String ARGUMENT_KEY_LOAD_LISTENER = "ARGUMENT_KEY_LOAD_LISTENER";
   private static final String INTERNAL_KEY_POINTLIST_LOAD_SUCCESS = "INTERNAL_KEY_POINTLIST_LOAD_SUCCESS";

   /**
    * Extends Serializable because the listener is kept in the fragment's argument Bundle and read
    * back with getSerializable.
    */
   public interface ResultListener extends Serializable {
      public void onPointListLoaded(FragmentActivity activity, PointGetPointListResultBean result);
   }

   public static abstract class TaggedRequest<ResultBean> {
      public String tag;
   }

   public static final class PointListLoader extends TaggedRequest<PointGetPointListResultBean> implements
         DialogRequestTask.DialogCallback {

      @Override
      public final void onDialogResult(FragmentActivity activity, ApiResponse response) {
         // ランチャーフラグメントが存在しなければ処理しない
         final Fragment launcherFragment = activity.getSupportFragmentManager().findFragmentByTag(this.tag);
         if (launcherFragment == null) {
            return;
         }
         if (launcherFragment instanceof PointListFragment == false) {
            return;
         }
         // Looking up by the tag set in startLoading delivers the result to whichever fragment
         // currently holds that tag, not to the instance that started the request.
         final PointListFragment launcher = (PointListFragment) launcherFragment;

         // リスナーを取得
         final ResultListener listener = (ResultListener) launcher.getArguments().getSerializable(
               ARGUMENT_KEY_LOAD_LISTENER);

         final PointGetPointListResultBean loaderResponse = (PointGetPointListResultBean) response;

         // レスポンスがなければ失敗として扱う
         PointGetPointListResultBean listenerResponse;
         if (null == loaderResponse) {
            listenerResponse = new PointGetPointListResultBean();
            listenerResponse.setSuccess(false);
         } else {
            listenerResponse = loaderResponse;
         }

         listenerResponse.isSuccess();

         // APIリクエストのローダーを破棄
         LoaderManager.getInstance(launcher).destroyLoader(1);

         listener.onPointListLoaded(activity, listenerResponse);

         // 読み込み結果をランチャーフラグメントに保存する
         launcher.getArguments().putBoolean(INTERNAL_KEY_POINTLIST_LOAD_SUCCESS, listenerResponse.isSuccess());
      }


   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);


      // Passes this fragment's own tag, which the callback later uses to find it again.
      this.startLoading(this.getLoaderManager(), this.getTag());
   }

   public final void startLoading(LoaderManager lm, String tag) {
      final android.os.Bundle args = this.getArguments();
      final FragmentActivity activity = this.getActivity();

      // The flag defaults to false, so the first call always requests; once a result has
      // succeeded, no new request is made.
      if (!args.getBoolean(INTERNAL_KEY_POINTLIST_LOAD_SUCCESS, false)) {

         // ポイントリスト取得のリクエスト処理
         final PointListLoader loader = new PointListLoader();
         loader.tag = tag;

         // リクエストデータ
         final PointGetPointListRequestBean apiRequest = new PointGetPointListRequestBean(activity.getApplicationContext(),
                 args.getString(ARGUMENT_KEY_CARD_IDM), args.getString(ARGUMENT_KEY_EDY_NO));
         // レスポンスデータ
         final PointGetPointListResultBean apiResponse = new PointGetPointListResultBean();

         // Loader id 1 must match the id destroyed in onDialogResult; initLoader reuses a loader
         // already registered under that id instead of creating one.
         lm.initLoader(1, null, new DialogRequestTask<>(activity, loader, apiRequest, apiResponse,
                 new ApiTransformer<>()));
      }
   }
}

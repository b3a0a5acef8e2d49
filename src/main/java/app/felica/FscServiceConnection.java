package app.felica;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.felicanetworks.mfc.FSC;

/**
 * Binds the FSC service and reports the outcome through BindCallback. owner must be set before
 * bindFsc, or the callbacks are not delivered.
 */
public final class FscServiceConnection implements ServiceConnection
{
    public BindCallback owner = null;

    public boolean bound = false;

    public final void bindFsc(Context context)
    {
        if (context == null) throw new NullPointerException("Context must not be null!!");

        Intent intent = new Intent();
        intent.setClass(context, FSC.class);

        // bind成功時はonServiceConnectedでFSCを受け取る
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) 
        {
            // A refused bind is reported through onStarted. In EdyFelicaManager that becomes code
            // 1, which ends the pass.
            if (this.owner != null)
            {
                this.owner.onStarted();
            }
        }
        else
        {
            // The bind is held from here on, so a stop before the connection still unbinds.
            this.bound = true;
        }
    }

    /**
     * The binder is cast to FSC.LocalBinder, so the service has to run in this process.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // インスタンス取得と接続状態の設定
        FSC fsc = ((FSC.LocalBinder)binder).getInstance();
        this.bound = true;
        
        if (this.owner != null)
        {
            this.owner.onFscReady(fsc);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // A lost connection is reported as onBindFailed; the bind stays held until unbound.
        if (this.owner != null)
        {
            this.owner.onBindFailed();
        }
    }
    
    public interface BindCallback
    {
        public abstract void onBindFailed();
        public abstract void onFscReady(FSC fsc);
        public abstract void onStarted();
    }
} // end of class

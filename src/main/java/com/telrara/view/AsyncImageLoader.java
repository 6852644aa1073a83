/*
 * Runs chart data queries on a fixed pool of eight worker threads and keeps at most one pending
 * query per View. loadData and loadDataTheDate each cancel the view's earlier task, store the new
 * runnable in runMaps and its FutureTask in maps, then hand the FutureTask to the pool. When a
 * query finishes, the worker locks the loader and delivers the result only if the runnable still
 * registered for that view is itself, so a superseded task drops its result. In the shown code
 * both maps are read and written only while holding the loader's monitor. callback.onDataLoaded is
 * called directly on the pool thread.
 */
package com.telrara.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.telrara.data.dao.QueryFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * ClassName: AsyncImageLoader <br/>
 * Function: 异步加载数据<br/>
 */
public class AsyncImageLoader
{
    private static String TAG = AsyncImageLoader.class.getSimpleName();

    private boolean init = false;

    /**
     * Fixed pool created by startThreadPoolIfNecessary; both load methods execute their
     * FutureTasks on it.
     */
    private ThreadPoolExecutor sExecutorService;

    /**
     * new Handler() binds to the constructing thread's Looper, so the first getInstance call must
     * come from a thread that has one.
     */
    private Handler handler = null;

    /**
     * FutureTask of the latest query per view, kept so a new request for the same view can cancel
     * it; removed once its task delivers.
     */
    private Map<View, Future> maps = new HashMap<View, Future>(8);

    /**
     * Runnable of the latest query per view; a finishing task compares itself with this entry by
     * identity to learn whether it is still current.
     */
    private Map<View, Runnable> runMaps = new HashMap<View, Runnable>(8);

    /**
     * 线程池个数
     */
    private static final int POOL_SIZE = 8;

    /**
     * Date granularity codes read from datetype; the same values are used by MyViewPager, and any
     * other value falls through to the year query.
     */
    private static final int TYPE_WEEK = 1;
    private static final int TYPE_MONTH = 2;
    private static final int TYPE_YEAR = 3;
    private static final int TYPE_DAY = 4;

    public AsyncImageLoader(Context context)
    {
        handler = new Handler();
        startThreadPoolIfNecessary(context);
    }

    private static AsyncImageLoader loader = null;

    /**
     * Lazily creates one shared loader; the Context of the first call is the one used, and
     * Contexts passed later are ignored.
     */
    public static AsyncImageLoader getInstance(Context context)
    {
        if (loader == null)
        {
            loader = new AsyncImageLoader(context);
        }
        return loader;
    }

    /**
     * startThreadPoolIfNecessary:(启动线程池). <br/>
     */
    private void startThreadPoolIfNecessary(Context context)
    {
        // A new pool is made only when none exists or the old one is shut down or terminated, so
        // repeated calls keep one pool; Executors.newFixedThreadPool returns a ThreadPoolExecutor,
        // which makes the cast hold.
        if (sExecutorService == null || sExecutorService.isShutdown() || sExecutorService.isTerminated())
        {
            sExecutorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_SIZE);
        }
    }

    /**
     * Queues a queryByDay/Week/Month/Year call for view and replaces any query pending for it.
     * Example: two calls for the same view cancel the first FutureTask; even if the first query
     * already ran, its runnable no longer matches runMaps, so only the second result reaches the
     * callback.
     */
    public synchronized void loadData(final int datatype, final int datetype, final Date date, final View view, final DataCallback callback)
    {

        // cancel(true) interrupts a running task and does nothing on a finished one; the view's
        // entry is dropped in every case before the new one is put.
        if (maps.containsKey(view))
        {
            Future fut = maps.get(view);
            if (fut != null && !fut.isCancelled())
            {
                try
                {
                    fut.cancel(true);
                }
                catch (Exception e)
                {
                }
                runMaps.remove(view);
            }
            maps.remove(view);
        }
        Future<?> future;
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                final List<List<Entry>> entrys;

                // TYPE_YEAR and any unknown code both take the year query.
                if (datetype == TYPE_DAY)
                {
                    entrys = QueryFactory.queryByDay(datatype, date);
                }
                else if (datetype == TYPE_WEEK)
                {
                    entrys = QueryFactory.queryByWeek(datatype, date);
                }
                else if (datetype == TYPE_MONTH)
                {
                    entrys = QueryFactory.queryByMonth(datatype, date);
                }
                else
                {
                    entrys = QueryFactory.queryByYear(datatype, date);
                }

                // 执行完毕，把view从maps中移除，表示已经执行完毕
                if (callback != null) synchronized (AsyncImageLoader.this)
                {
                    // Holding the loader lock keeps this check from interleaving with a new
                    // registration; runMaps is read only while maps still has an entry, so a
                    // removed view yields null and the result is dropped.
                    Runnable runnableTemp = null;
                    if (maps.get(view) != null)
                    {
                        runnableTemp = runMaps.get(view);
                    }

                    // Only the latest runnable for the view clears both entries and calls back;
                    // with a null callback nothing is removed, so the entries stay until the next
                    // request for that view.
                    if (runnableTemp == this)
                    {
                        maps.remove(view);
                        runMaps.remove(view);
                        callback.onDataLoaded(view, entrys, datetype);
                    }
                }
            }
        };
        // The task is put in the maps before it runs, so even a very fast query finds its entry.
        future = new FutureTask<Object>(runnable, null);
        runMaps.put(view, runnable);
        maps.put(view, future);
        // The FutureTask itself is executed rather than the bare runnable, so cancel on the stored
        // future can stop it before it starts.
        sExecutorService.execute((Runnable) future);

    }

    /**
     * Same cancellation and delivery rules as loadData but calls the queryByThe variants;
     * MyViewPager uses it for the last page, whose date is the range end.
     */
    public synchronized void loadDataTheDate(int datatype, final int datetype, final Date date, View view, final DataCallback callback)
    {

        if (maps.containsKey(view))
        {
            Future fut = maps.get(view);
            if (fut != null && !fut.isCancelled())
            {
                try
                {
                    fut.cancel(true);
                }
                catch (Exception e)
                {
                }
                runMaps.remove(view);
            }
            maps.remove(view);
        }
        Future<?> future;
        // Final copies let the anonymous runnable capture the non-final parameters.
        final View viewFinal = view;
        final int datatyeFINAL = datatype;
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                final List<List<Entry>> entrys;
                if (datetype == TYPE_DAY)
                {
                    entrys = QueryFactory.queryByTheDay(datatyeFINAL, date);
                }
                else if (datetype == TYPE_WEEK)
                {
                    entrys = QueryFactory.queryByTheWeek(datatyeFINAL, date);
                }
                else if (datetype == TYPE_MONTH)
                {
                    entrys = QueryFactory.queryByTheMonth(datatyeFINAL, date);
                }
                else
                {
                    entrys = QueryFactory.queryByTheYear(datatyeFINAL, date);
                }

                // 执行完毕，把view从maps中移除，表示已经执行完毕
                if (callback != null) synchronized (AsyncImageLoader.this)
                {
                    Runnable runnableTemp = null;
                    if (maps.get(viewFinal) != null)
                    {
                        runnableTemp = runMaps.get(viewFinal);
                    }

                    // Same identity check as in loadData.
                    if (runnableTemp == this)
                    {
                        maps.remove(viewFinal);
                        runMaps.remove(viewFinal);
                        callback.onDataLoaded(viewFinal, entrys, datetype);
                    }
                }
            }
        };
        future = new FutureTask<Object>(runnable, null);
        runMaps.put(view, runnable);
        maps.put(view, future);
        sExecutorService.execute((Runnable) future);
    }

    /**
     * Receives the view the query ran for, the query's list of entry lists and the granularity
     * code; it is invoked on a pool thread, not the main thread.
     */
    public interface DataCallback
    {
        void onDataLoaded(View parent, List<List<Entry>> date, int totaltype);
    }
}

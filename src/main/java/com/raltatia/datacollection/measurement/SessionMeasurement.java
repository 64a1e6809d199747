package com.raltatia.datacollection.measurement;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.Measurements.Phase;
import com.raltatia.datacollection.measurement.common.CommonValues;
import com.raltatia.datacollection.measurement.interfaces.ContinuousMeasurement;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.trigger.TriggerType;
import com.raltatia.datacollection.utils.Logger;

/**
 * A session runs from a START-phase task to an END-phase task. Each takes a composite snapshot,
 * and the session is saved as one row holding the start values ("_a") and the end values ("_b").
 * A session stopped before its END is saved as interrupted, with the start values only.
 */
public class SessionMeasurement extends ListenableMeasurement implements ContinuousMeasurement
{
    private static final String TAG = SessionMeasurement.class.getSimpleName();

    private Session openSession;
    private Session lastSession;

    @Override
    public synchronized void perform(MeasurementTask task)
    {
        if (task.getPhase() == Phase.START)
        {
            openSession = new Session();
            openSession.snapshot(task, Phase.START);
        }
        else if (openSession == null)
        {
            Logger.log(TAG, "No open session to end");
        }
        else
        {
            Session session = openSession;
            openSession = null;
            session.close(false);
            session.snapshot(task, Phase.END);
        }
    }

    @Override
    public synchronized void stop(MeasurementTask task)
    {
        if (openSession != null)
        {
            Session session = openSession;
            openSession = null;
            session.close(true);
            session.saveWhenDone();
        }
    }

    private synchronized void save(Session session)
    {
        MeasurementDatabase.getInstance().getDatabase().insert(MeasurementDatabase.SESSION_TABLE, null,
                session.fillContentValues(CommonValues.putCommonValues(new ContentValues())));
        lastSession = session;
        notifyCallbacks();
    }

    @Override
    public synchronized MeasurementResult getResult()
    {
        return lastSession;
    }

    @Override
    public int getTimeRequired()
    {
        return new CompositeMeasurement().getTimeRequired();
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CORE_SESSION;
    }

    /**
     * One session's row, filled as its snapshots come in; saved once it is closed and no snapshot
     * is pending.
     */
    private class Session implements MeasurementResult
    {
        private final ContentValues values = new ContentValues();
        private int pending;
        private boolean closed;

        void snapshot(MeasurementTask task, final Phase phase)
        {
            // The snapshot is taken with a disabled copy, so the composite itself saves nothing
            MeasurementTask snapshotTask = new MeasurementTask(task);
            snapshotTask.setEnabled(false);
            final CompositeMeasurement composite = new CompositeMeasurement();
            composite.addListener(new Callback()
            {
                @Override
                public void run()
                {
                    synchronized (SessionMeasurement.this)
                    {
                        ((CompositeMeasurementResult) composite.getResult()).fillBoundedContentValues(values, phase);
                        pending--;
                        saveWhenDone();
                    }
                }
            });
            pending++;
            composite.perform(snapshotTask);
        }

        void close(boolean interrupted)
        {
            closed = true;
            values.put(ColumnSchema.Column.SESSION_INTERRUPTED.name(), interrupted);
        }

        void saveWhenDone()
        {
            if (closed && pending == 0)
            {
                save(this);
            }
        }

        @Override
        public ContentValues fillContentValues(ContentValues contentValues)
        {
            contentValues.putAll(values);
            return contentValues;
        }

        @Override
        public TriggerType getTriggerType()
        {
            return TriggerType.EMPTY;
        }
    }
}

/*
 * Recomputes per-exercise timing and peak-force figures for a session from its raw left and right
 * samples, and removes deleted exercises from a session. `removeDeletedExerciseFromSession` marks
 * the chosen exercises and their sample ranges deleted and shifts later samples back in time. It
 * then calls `correctExercisesTime`, which rescans the surviving samples to find bouts of effort.
 * It writes each bout onto the next non-deleted `ExercisesForSession` in sort order. Both methods
 * change the passed objects in place and stamp them with the user and a modification time.
 */
package org.gallatix.hamstringsoloelite.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;

public class SessionUtils {

    /**
     * Each bout starts when either side turns positive and ends at the first later sample where
     * both sides read zero. A bout counts as an exercise only if its left or right peak reaches
     * `exerciseThreshold`. Exercises that no bout reaches keep their previous times and values.
     */
    public static void correctExercisesTime(AppUser user, int exerciseThreshold, List<SessionData> listDataList, List<ExercisesForSession> listExercisesForSession) {
        // 1. Sort - by ExercisesForSession sortOrder.
        //2. Calculate new start time and end time.
        Collections.sort(listExercisesForSession, new Comparator<ExercisesForSession>() {
            @Override
            public int compare(ExercisesForSession lhs, ExercisesForSession rhs) {
                // Sorts ascending by sort order, so bouts are handed to exercises in that order;
                // the sort reorders the caller's list itself.
                return new Integer(lhs.getSortOrder()).compareTo(new Integer(rhs.getSortOrder()));
            }
        });

        for (ExercisesForSession session : listExercisesForSession) {
            LogM.i("Pre-ExercisesForSession: " + session.getStartTime() + "-" + session.getEndTime() + "-" + session.getSortOrder());
        }

        //do calculations
        long timestamp = DateUtils.getCurrentGMTTimestamp();
        double maxLeft = 0, maxRight = 0;

        // A value of -1 means "not seen yet in the current bout"; the stop times hold the recorded
        // time of each side's peak so far.
        long startDataTime = -1, startDataTimeLeft = -1, startDataTimeRight = -1, stopDataTimeLeft = 0, stopDataTimeRight = 0;

        //indicate index of exercise
        int i = 0;
        // `i` is the index of the next exercise to receive a bout; `isExerciseStarted` keeps the
        // leading all-zero samples from being read as a bout end.
        boolean isExerciseStarted = false;

        for (int x = 0; x < listDataList.size(); x++) {
            SessionData data = listDataList.get(x);

            // Deleted samples are skipped entirely, so they neither start, extend nor end a bout.
            if (!data.isDeleted()) {
                //update current start and end time
                if (startDataTimeLeft < 0 && data.getLeftValue() > 0) {
                    // The start is taken from the preceding sample so that its zero reading is
                    // part of the bout; for example, samples at 1000 (0) and 1100 (5) give a start
                    // of 1000. At the first index there is no preceding sample, so the sample's
                    // own time is used.
                    if (x > 0)
                        startDataTimeLeft = listDataList.get(x - 1).getRecordedTime();//include the zero values
                    else
                        startDataTimeLeft = listDataList.get(0).getRecordedTime();

                    // The bout start is the time of whichever side turned positive first; if both
                    // do so on the same sample, the left side is checked first and sets it.
                    if (startDataTime < 0) {
                        startDataTime = startDataTimeLeft;
                    }
                }
                if (startDataTimeRight < 0 && data.getRightValue() > 0) {
                    if (x > 0)
                        startDataTimeRight = listDataList.get(x - 1).getRecordedTime();//include the zero values
                    else
                        startDataTimeRight = listDataList.get(0).getRecordedTime();

                    if (startDataTime < 0) {
                        startDataTime = startDataTimeRight;
                    }
                }

                //update max values
                if (maxLeft < data.getLeftValue()) {
                    // A strict greater-than keeps the time of the first sample that reached the
                    // peak when later samples only equal it.
                    maxLeft = data.getLeftValue();
                    stopDataTimeLeft = data.getRecordedTime();
                }
                if (maxRight < data.getRightValue()) {
                    maxRight = data.getRightValue();
                    stopDataTimeRight = data.getRecordedTime();
                }

                //make sure exercise started!
                if (!isExerciseStarted && (maxLeft > 0 || maxRight > 0)) {
                    // The maxima only rise on positive readings, so this becomes true at the first
                    // positive value on either side.
                    isExerciseStarted = true;
                }
                //exercise ended
                if (isExerciseStarted && data.getLeftValue() == 0 && data.getRightValue() == 0) {
                    //if max value reaches the threshold, then exercise found!!
                    if (maxLeft >= exerciseThreshold || maxRight >= exerciseThreshold) {
                        // The bout goes to the exercise at index `i` in the sorted list.
                        ExercisesForSession session = listExercisesForSession.get(i);
                        if (session.isDeleted()) {
                            // Deleted exercises are passed over so the bout lands on the next live
                            // one.
                            do {
                                session = listExercisesForSession.get(++i);
                            } while (session.isDeleted());
                            LogM.e("Breaked");
                        }
                        session.setUpdatedAtCustom(timestamp);
                        session.setIdAppUserModifiedBy(user.getObjectId());
                        session.setStartTime(startDataTime);//start at
                        session.setEndTime(data.getRecordedTime());//end at
                        session.setMaxLeft(maxLeft);
                        session.setMaxRight(maxRight);

                        double perDiff;
                        if (maxLeft == 0 && maxRight == 0) {
                            perDiff = 0;
                        } else {
                            // This gives how far below the stronger side the weaker side's peak
                            // is, in percent; for example, left 80 and right 100 give 100 - 80 =
                            // 20.
                            perDiff = 100 - ((Math.min(maxLeft, maxRight) * 100.0) / Math.max(maxLeft, maxRight));
                        }
                        session.setPerDiffOfMaxValues(perDiff);


                        float avgTime;
                        // The average of rise times uses only the sides that turned positive. For
                        // example, left 1000→2500 and right 1200→2200 give (1500 + 1000) / 2 =
                        // 1250 ms, stored as 1.25 s. The sum is halved in long arithmetic, so an
                        // odd sum drops its half millisecond.
                        if (startDataTimeLeft < 0 && startDataTimeRight < 0) {
                            avgTime = 0;
                        } else if (startDataTimeLeft < 0) {
                            avgTime = (stopDataTimeRight - startDataTimeRight);
                        } else if (startDataTimeRight < 0) {
                            avgTime = (stopDataTimeLeft - startDataTimeLeft);
                        } else {
                            //general average
                            avgTime = ((stopDataTimeLeft - startDataTimeLeft) + (stopDataTimeRight - startDataTimeRight)) / 2;
                        }
                        session.setAverageTime(avgTime / 1000f);


                        // The pick time is the time from a side's start to its peak, in seconds,
                        // or 0 when that side never rose in this bout.
                        if (startDataTimeLeft >= 0 && stopDataTimeLeft > startDataTimeLeft) {
                            session.setLeftPickTime((stopDataTimeLeft - startDataTimeLeft) / 1000f);
                        } else {
                            session.setLeftPickTime(0);
                        }
                        if (startDataTimeRight >= 0 && stopDataTimeRight > startDataTimeRight) {
                            session.setRightPickTime((stopDataTimeRight - startDataTimeRight) / 1000f);
                        } else {
                            session.setRightPickTime(0);
                        }

                        // Only a bout that reaches the threshold uses up an exercise.
                        i++;
                    }

                    //Reset exercise
                    maxLeft = 0;
                    // Every bout end resets all trackers, including a bout that stayed below the
                    // threshold and was discarded.
                    maxRight = 0;
                    startDataTimeLeft = -1;
                    startDataTimeRight = -1;
                    stopDataTimeLeft = 0;
                    stopDataTimeRight = 0;
                    startDataTime = -1;
                    isExerciseStarted = false;
                }
            }
        }
        for (ExercisesForSession session : listExercisesForSession) {
            LogM.i("ExercisesForSession: " + session.getStartTime() + "-" + session.getEndTime() + "-" + session.getSortOrder());
        }
    }


    /**
     * Exercises in `hashMapDeleted` are marked deleted. The samples from each one's start time to
     * its end time are marked deleted, and later samples are moved earlier by that exercise's
     * duration. The header end time is cut by the summed durations. Finally, bouts are reassigned
     * to the remaining exercises through `correctExercisesTime` with the header's threshold.
     */
    public static void removeDeletedExerciseFromSession(long timestamp,AppUser user, SessionHeader sessionHeader, List<SessionData> listDataList, List<ExercisesForSession> listExercisesForSession, HashMap<Integer, ExercisesForSession> hashMapDeleted) {
        Comparator<Integer> valueComparator = new Comparator<Integer>() {

            @Override
            public int compare(Integer e1, Integer e2) {
                // Reversed comparison, so keys are visited from largest to smallest.
                return e2.compareTo(e1);
            }
        };

        SortedSet<Integer> keys = new TreeSet<Integer>(valueComparator);
        keys.addAll(hashMapDeleted.keySet());

        // This is the sum of end minus start over all removed exercises; for example, ranges of
        // 3000 ms and 2000 ms take 5000 ms off the header end time.
        long totalTimeReduced = 0;
        for (Integer x : keys) {
            ExercisesForSession exercisesToDelete = hashMapDeleted.get(x);
            exercisesToDelete.setDeleted(true);
            exercisesToDelete.setIdAppUserModifiedBy(user.getObjectId());
            exercisesToDelete.setUpdatedAtCustom(timestamp);

            long startTime = exercisesToDelete.getStartTime();
            long endTime = exercisesToDelete.getEndTime();

            long differenceToSubstract = endTime - startTime;
            totalTimeReduced += differenceToSubstract;
            boolean correctExerciseFound = false;
            for (int i = 0; i < listDataList.size(); i++) {
                SessionData data = listDataList.get(i);
                // The range begins only at a sample whose time equals the exercise start exactly;
                // if none matches, no sample is deleted, though later samples are still shifted.
                if (!correctExerciseFound && data.getRecordedTime() == startTime) {
                    correctExerciseFound = true;
                }
                if (correctExerciseFound) {
                    data.setDeleted(true);
                    data.setUpdatedAtCustom(timestamp);
                    data.setIdAppUserModifiedBy(user.getObjectId());
                    //check if reached to the end time
                    if (data.getRecordedTime() == endTime) {
                        // The range closes at the sample whose time equals the end time, and that
                        // sample is itself deleted.
                        correctExerciseFound = false;
                    }
                } else {
                    //this was after the end time
                    if (!correctExerciseFound && data.getRecordedTime() > endTime) {
                        // Samples after the removed range are shifted back so the session stays
                        // continuous. Because only samples after the range move, a range that lies
                        // earlier still matches its stored start and end times when it is handled
                        // next.
                        data.setRecordedTime(data.getRecordedTime() - differenceToSubstract);
                        data.setUpdatedAtCustom(timestamp);
                        data.setIdAppUserModifiedBy(user.getObjectId());
                    }
                }
            }
        }

        //update session header
        sessionHeader.setEndTime(sessionHeader.getEndTime() - totalTimeReduced);

        //update exercises offsets
        correctExercisesTime(user, sessionHeader.getExerciseThreshold(), listDataList, listExercisesForSession);
    }
}

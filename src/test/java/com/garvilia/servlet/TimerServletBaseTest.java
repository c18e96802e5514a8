/*
 * Starts, stops and restarts Quartz jobs through the shared ExampleServlet and checks when they
 * run. Interval jobs are checked by counting runs of CountingJob. Cron jobs are checked by reading
 * their trigger's next fire time from TimerServletBase.quartzScheduler. A disabled servlet must
 * leave jobKey null, and an unknown trigger type or a null job must throw SchedulerException.
 */
package com.garvilia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.fipsnss.FipsUtil;
import com.garvilia.wscontrol.domain.WSControlCommand;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

public class TimerServletBaseTest extends ExampleServerTestBase {

	public static class CountingJob implements Job {
		/**
		 * Runs accumulate over the whole class, so tests compare against a count read beforehand.
		 */
		static final AtomicInteger runs = new AtomicInteger();
		/**
		 * execute runs on a scheduler thread while the test thread reads these fields, hence the
		 * atomic counter and volatile word.
		 */
		static volatile Object word;

		public void execute(JobExecutionContext context) {
			word = context.getMergedJobDataMap().get("word");
			runs.incrementAndGet();
		}
	}

	@After
	public void stopJob() throws SchedulerException {
		servlet.stopJob();
	}

	private static void awaitRuns(int runs, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 50 ms until the count is reached or time runs out. The assert allows extra
		// runs, since the job keeps firing.
		while ( CountingJob.runs.get() < runs && System.currentTimeMillis() < end ) {
			Thread.sleep(50);
		}
		assertTrue("job ran " + CountingJob.runs.get() + " times, not " + runs, CountingJob.runs.get() >= runs);
	}

	@Test
	public void intervalJobRunsStopsAndRestarts() throws Exception {
		Properties properties = new Properties();
		properties.put("word", "hello");
		int before = CountingJob.runs.get();
		servlet.startJob(new CountingJob(), 1, DateBuilder.IntervalUnit.SECOND, new Date(), properties);
		awaitRuns(before + 2, 5000);
		assertEquals("hello", CountingJob.word);

		servlet.stopJob();
		// 200 ms lets a run already under way finish before the count is taken. The next two
		// seconds then span two intervals with no new run allowed.
		Thread.sleep(200);
		int stopped = CountingJob.runs.get();
		Thread.sleep(2000);
		assertEquals(stopped, CountingJob.runs.get());

		// in minutes: the first run comes within ten seconds
		servlet.restartJob(new CountingJob(), 1);
		// Twelve seconds leaves two seconds of margin over the ten within which the first run is
		// expected.
		awaitRuns(stopped + 1, 12000);
	}

	@Test
	public void disabledServletStartsNoJob() throws Exception {
		FipsUtil.doFipsPost(url, new WSControlCommand(WSControlCommand.commandType.DISABLE));
		try {
			// Neither the interval form nor the cron form may schedule anything while the servlet
			// is disabled.
			servlet.startJob(new CountingJob(), 1, DateBuilder.IntervalUnit.SECOND, new Date(), null);
			servlet.startJob(new CountingJob(), null, "DAILY", 0, 0, 3, 45, null);
			assertNull(servlet.jobKey);
		}
		finally {
			// Re-enabled in finally, because every test of this class shares the servlet.
			FipsUtil.doFipsPost(url, new WSControlCommand(WSControlCommand.commandType.ENABLE));
		}
	}

	private static Calendar nextFire(String triggerType, Date startAt, int dayOfWeek, int hour, int minute) throws SchedulerException {
		servlet.startJob(new CountingJob(), startAt, triggerType, dayOfWeek, 0, hour, minute, null);
		Calendar next = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, which is the zone in which hour and
		// minute are compared.
		next.setTime(TimerServletBase.quartzScheduler.getTriggersOfJob(servlet.jobKey).get(0).getNextFireTime());
		assertEquals(hour, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, next.get(Calendar.MINUTE));
		assertTrue(startAt == null || next.getTime().after(startAt));
		return next;
	}

	@Test
	public void cronJobsFireOnTheDayAndTimeAsked() throws SchedulerException {
		nextFire("DAILY", null, 0, 3, 45);
		// dayOfWeek 5 means Thursday, because Calendar counts Sunday as 1, so Calendar.THURSDAY is
		// 5.
		assertEquals(Calendar.THURSDAY, nextFire("WEEKLY", null, 5, 14, 5).get(Calendar.DAY_OF_WEEK));
		// MONTHLY takes the date in dayOfWeek
		Date nextWeek = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
		// Starting a week ahead, the next fire must fall after startAt, on the 15th at 22:30.
		assertEquals(15, nextFire("MONTHLY", nextWeek, 15, 22, 30).get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void badCronJobsThrow() {
		try {
			servlet.startJob(new CountingJob(), null, "HOURLY", 0, 0, 3, 45, null);
			fail("unknown trigger type scheduled");
		}
		catch (SchedulerException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("schedule for job could not be created"));
		}
		try {
			servlet.startJob(null, null, "DAILY", 0, 0, 3, 45, null);
			fail("null job scheduled");
		}
		catch (SchedulerException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Job was NULL"));
		}
	}
}

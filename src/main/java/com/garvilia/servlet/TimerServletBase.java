package com.garvilia.servlet;

import com.garvilia.wscontrol.domain.WSControlResponse;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A base class that provides quartz support for the job servlets
 * 
 * 
 *
 */
public abstract class TimerServletBase extends ServletBase {
	private static Logger log = Logger.getLogger(TimerServletBase.class);
	
	protected boolean enabled = true;
	
	static Scheduler quartzScheduler = null;
	JobKey jobKey = null;
	
	/**
	 * This is just a helper function to create the WSControlResponse object reporting whether the service is enabled or disabled.
	 * @param enabled
	 * @return
	 */
	protected WSControlResponse enable(boolean enabled) {
		return enable(true, HttpServletResponse.SC_OK, "Service " + this.getServletName() + " is " + ( enabled ? "enabled" : "disabled") );
	}

	protected WSControlResponse enable(boolean successful, int statusCode, String message) {
		return new WSControlResponse(successful, statusCode, message);
	}
	
	@Override
	protected WSControlResponse disableService() {
		this.enabled = false;
		return enable(enabled);
	}

	@Override
	protected WSControlResponse enableService() {
		this.enabled = true;
		return enable(enabled);
	}

	@Override
	/** ADVISORY:: THIS FUNCTION MUST BE OVERRIDDEN IF THIS SERVLET HANDLES HTTP REQUESTS
	 * 
	 */
	protected void handleRequest(Object requestObj, HttpServletResponse response) throws ServletException, IOException {
		throw new UnsupportedOperationException("Sub classes must override if they expect to handle http requests.");
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * 
	 * @param theJob is the QuartzJob to run for this service
	 * @param pollInterval is in minutes
	 * @throws SchedulerException
	 */
	protected void startJob(Job theJob, int pollInterval) throws SchedulerException {
		if ( this.enabled == false ) {
			log.debug("Service " + this.getServletName() + " is disabled.  NO JOB STARTED");
			return;
		}
		
        //Sleep before starting to hopefully allow all jobs to come up, so they don't block up each other
        //Random between 0 and 9 seconds.
        Date startDate = new Date();
        Random rand = new Random(System.currentTimeMillis());
        long randomSeconds = rand.nextInt(10);
        startDate.setTime(startDate.getTime() + (randomSeconds*1000));	
		startJob(theJob, pollInterval, DateBuilder.IntervalUnit.MINUTE, startDate,null);
	}
	
	/**
	 * Schedules the job with a cron schedule.  If this is called again from the same servlet, it will remove the old job and use this new one.
	 * 
	 * @param theJob is the object that implements the function that will be run
	 * @param startAtDate is when the trigger starts, or null to start now
	 * @param triggerType is MONTHLY, WEEKLY or DAILY
	 * @throws SchedulerException
	 */
	protected void startJob(Job theJob, Date startAtDate, String triggerType, int dayOfWeek, int dayOfMonth, int hour, int minute, Properties jobProperties) throws SchedulerException {
		if ( this.enabled == false ) {
			log.debug("Service " + this.getServletName() + " is disabled. NO JOB STARTED");
			return;
		}
		
		if ( theJob == null ) {
			throw new SchedulerException("Service " + this.getServletName() + " getMyJob() is not implemented?  Job was NULL");
		}
		
		String baseJobName = this.getServletName();
		jobKey = new JobKey(baseJobName + "Job", baseJobName + "Group");

		if(quartzScheduler != null) {
			quartzScheduler.deleteJob(jobKey);				
		}
		
		quartzScheduler = StdSchedulerFactory.getDefaultScheduler();					
		quartzScheduler.start();  
		log.debug("Quartz scheduler started.");


		JobDetail jd =  JobBuilder.newJob(theJob.getClass()).withIdentity(jobKey).build();
		if (jobProperties != null) {
			for (Object key : jobProperties.keySet()) {
				jd.getJobDataMap().put((String) key, jobProperties.get(key));
			}
		}

		CronScheduleBuilder builder = null;
		
		if ("MONTHLY".equalsIgnoreCase(triggerType)) {
			try {
				builder = CronScheduleBuilder.cronSchedule("0 " + minute + " " + hour +" "+ dayOfWeek + " * ?"); //dayOfWeek is really the date
			} catch (ParseException ex) {
				log.error("Error while trying to create schedule in TimerServletBase.startJob(), Error is: " + ex.getMessage());
			}
		}
		else if ("WEEKLY".equalsIgnoreCase(triggerType)) { //in cron, 1 - 7 = sun - sat, L = last day
			try {
				builder = CronScheduleBuilder.cronSchedule("0 " + minute + " " + hour +" ? * " + dayOfWeek); //Triggers on the dayOfWeek on all months of every year at the time input
			} catch (ParseException ex) {
				log.error("Error while trying to create schedule in TimerServletBase.startJob(), Error is: " + ex.getMessage());
			}
		}
		else if ("DAILY".equalsIgnoreCase(triggerType)) { 
			try {
				builder = CronScheduleBuilder.cronSchedule("0 " + minute + " " + hour +" * * ?"); //Triggers every day at the time input
			} catch (ParseException ex) {
				log.error("Error while trying to create schedule in TimerServletBase.startJob(), Error is: " + ex.getMessage());
			}
			}
		if ( builder == null ) {
			throw new SchedulerException("Service " + this.getServletName() + " schedule for job could not be created");
		}
		
		Trigger trigger =  null;

		if (startAtDate != null) {
			trigger = TriggerBuilder.newTrigger().withIdentity(baseJobName + "JobTrigger", baseJobName + "Group").startAt(startAtDate).withSchedule(builder).build();
		} else {
			trigger = TriggerBuilder.newTrigger().withIdentity(baseJobName + "JobTrigger", baseJobName + "Group").withSchedule(builder).build();
		}
		quartzScheduler.scheduleJob(jd, trigger);
		log.info("Job will start at: " + trigger.getStartTime());
		
		log.info("Job will next fire at: " + trigger.getNextFireTime());
	}
	
	protected void startJob(Job theJob, int pollInterval, DateBuilder.IntervalUnit pollUnits, Date startTime, Properties jobProperties) throws SchedulerException {
		if ( this.enabled == false ) {
			log.debug("Service " + this.getServletName() + " is disabled.  NO JOB STARTED");
			return;
		}
		
		if ( theJob == null ) {
			throw new SchedulerException("Service " + this.getServletName() + " getMyJob() is not implemented?  Job was NULL");
		}
		
		String baseJobName = this.getServletName();
		jobKey = new JobKey(baseJobName + "Job", baseJobName + "Group");

		if(quartzScheduler != null) {
			quartzScheduler.deleteJob(jobKey);				
		}
		
		quartzScheduler = StdSchedulerFactory.getDefaultScheduler();					
		quartzScheduler.start();  
		log.debug("Quartz scheduler started.");


		JobDetail jd =  JobBuilder.newJob(theJob.getClass()).withIdentity(jobKey).build();
		if (jobProperties != null) {
			for (Object key : jobProperties.keySet()) {
				jd.getJobDataMap().put((String) key, jobProperties.get(key));
			}
		}

		SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule().repeatForever();

		if (pollUnits == DateBuilder.IntervalUnit.MINUTE) {
			schedule.withIntervalInMinutes(pollInterval);
		} else if (pollUnits == DateBuilder.IntervalUnit.DAY) {
			schedule.withIntervalInHours(24 * pollInterval); 
		} else if (pollUnits == DateBuilder.IntervalUnit.HOUR) {
			schedule.withIntervalInHours(pollInterval);
		}
		else if (pollUnits == DateBuilder.IntervalUnit.MILLISECOND) {
			schedule.withIntervalInMilliseconds(pollInterval);
		}else if (pollUnits == DateBuilder.IntervalUnit.SECOND) {
			schedule.withIntervalInSeconds(pollInterval);
		}else if (pollUnits == DateBuilder.IntervalUnit.WEEK) {
			schedule.withIntervalInHours(24 * 7 * pollInterval);
		}else if (pollUnits == DateBuilder.IntervalUnit.MONTH) {
			log.warn("PollUnit of MONTH is not well implemented.  Use at your own risk.  Assumes a month is 30 days.");
			schedule.withIntervalInHours(pollInterval * 30 * 24);
		}else if (pollUnits == DateBuilder.IntervalUnit.YEAR) {
			schedule.withIntervalInHours(365 * pollInterval * 24);
		}

		Trigger trigger =	TriggerBuilder.newTrigger().withIdentity(baseJobName + "JobTrigger", baseJobName + "Group").startAt(startTime).withSchedule(schedule).build();
		quartzScheduler.scheduleJob(jd, trigger);
		
		log.info("Job will start at: " + trigger.getStartTime());
		
		log.info("Job will next fire at: " + trigger.getNextFireTime());
		
	}
	
	/**
	 * remove the job specified by the jobKey
	 */
	protected void stopJob() throws SchedulerException {
		if ( jobKey != null ) {
			quartzScheduler.deleteJob(jobKey);
			jobKey = null;
		}
	}
	
	protected void restartJob(Job theJob, int pollInterval) throws SchedulerException {
		stopJob();
		startJob(theJob, pollInterval);	
	}

	protected void restartJob(Job theJob, int pollInterval, DateBuilder.IntervalUnit pollUnits,  Date startTime, Properties jobProperties) throws SchedulerException {
		stopJob();
		startJob(theJob, pollInterval, pollUnits, startTime, jobProperties);
	}
	
	@Override
	public void destroy() {
		log.info("Servlet " + this.getServletName() + " destroy().");
		super.destroy();
		
		try {
			stopJob();
			
			// the default scheduler is shared by all job servlets: shut it down with the last job
			if ( quartzScheduler != null && quartzScheduler.getJobGroupNames().isEmpty() ) {
				quartzScheduler.shutdown();
				quartzScheduler = null;
			}			
		}
		catch (SchedulerException se) { 
			log.error("Can't stop Quartz scheduler", se);
		}
		
	}
}

/*
 * Manages three task lists held as static fields of DownloadService: waiting, downloading and
 * paused, with tasks matched by entity id. nextTask moves one waiting task into the downloading
 * list while fewer than three are downloading. It takes the first IMMEDIATELY task, then HIGH,
 * NORMAL and LOW, and otherwise the head of the waiting list. No locking happens here, and the
 * getters hand out the live lists themselves, so every caller changes the same shared state.
 * getInstance creates one instance lazily, using a synchronized double check.
 */
package com.jalmelio.downloader.control;

import android.text.TextUtils;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.entity.DownloadParams;
import com.jalmelio.downloader.entity.Priority;
import com.jalmelio.downloader.util.Logger;

import java.util.ArrayList;

public class TaskQueueManager {

	private static TaskQueueManager instance = null;

	public static TaskQueueManager getInstance() {
		if (instance == null) {
			synchronized (TaskQueueManager.class) {
				if (instance == null) {
					instance = new TaskQueueManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 根据优先级获取下一个task
	 */
	public DownloadParams takeByPriority(Priority priority) {
		// Scans in list order, so the earliest-queued task of that priority wins; it is added to
		// downloading before it is removed from waiting.
		DownloadParams tempEntity = null;
		for (int i = 0; i < DownloadService.waitingTasks.size(); i++) {
			tempEntity = DownloadService.waitingTasks.get(i);
			if (tempEntity.getEntity().priority.equals(priority)) {
				addToQueue(tempEntity, DownloadService.downloadingTasks); // 添加到下载队列
				DownloadService.waitingTasks.remove(i); // 从等待队列移除
				return tempEntity;
			}

		}
		return null;
	}

	public DownloadParams findDownloading(String downloadId) {
		DownloadParams entity = null;
		for (int i = 0; i < DownloadService.downloadingTasks.size(); i++) {
			entity = DownloadService.downloadingTasks.get(i);
			if (entity.getEntity().id.equals(downloadId)) {
				return entity;
			}
		}
		return null;
	}

	public void removeDownloading(DownloadParams downInfo) {
		if (downInfo != null && DownloadService.downloadingTasks.contains(downInfo)) {
			DownloadService.downloadingTasks.remove(downInfo);
		}
	}

	/**
	 * Null values, a null queue and entries already present (by DownloadParams equals) are all
	 * ignored, so nothing is added twice.
	 */
	public void addToQueue(DownloadParams downloadInfo, ArrayList<DownloadParams> queue) {
		if (downloadInfo != null && queue != null && !queue.contains(downloadInfo)) {
			queue.add(downloadInfo);
		}
	}

	public void removeFromQueue(String downloadId, ArrayList<DownloadParams> queue) {
		Logger.debug("removeFromQueue():" + queue.size());
		if (TextUtils.isEmpty(downloadId) || queue == null || queue.size() == 0) {
			return;
		}
		// i-- after a removal checks the index again, because the next element has shifted into
		// it; this way consecutive entries with the same id are all removed.
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i).getEntity().id.equals(downloadId)) {
				queue.remove(i);
				i--;
			}
		}
	}

	public DownloadParams findWaiting(String downloadId) {
		DownloadParams entity = null;
		for (int i = 0; i < DownloadService.waitingTasks.size(); i++) {
			entity = DownloadService.waitingTasks.get(i);
			if (entity.getEntity().id.equals(downloadId)) {
				return entity;
			}
		}
		return null;
	}

	public void removeWaiting(DownloadParams downInfo) {
		if (downInfo != null && DownloadService.waitingTasks.contains(downInfo)) {
			DownloadService.waitingTasks.remove(downInfo);
		}
	}

	public boolean canStartDownload() {
		// At most three downloads may run at once; a null downloading list counts as having room.
		if (DownloadService.downloadingTasks == null || DownloadService.downloadingTasks.size() < 3) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取下一个等待下载任务
	 */
	public DownloadParams nextTask() {
		// Returns null when nothing is waiting or when three tasks are already downloading.
		if(DownloadService.waitingTasks.size() == 0 || !instance.canStartDownload()){
			return null;
		}
		// 首先取出 immediately 任务
		DownloadParams entity = takeByPriority(Priority.IMMEDIATELY);
		if (entity == null) {
			entity = takeByPriority(Priority.HIGH);
		}

		if (entity == null) {
			entity = takeByPriority(Priority.NORMAL);
		}

		if (entity == null) {
			entity = takeByPriority(Priority.LOW);
		}

		// Reached only when no waiting task has one of the four listed priorities; the head of the
		// waiting list is moved instead.
		if (entity == null) {
			entity = DownloadService.waitingTasks.get(0);
			addToQueue(entity, DownloadService.downloadingTasks);
			DownloadService.waitingTasks.remove(entity);
		}

		return entity;
	}

	/**
	 * 任务是否存在
	 *
	 * @return 为空则不存在.
	 */
	public DownloadParams findTask(String id) {
		// Searches the waiting list, then paused, then downloading, and returns the first match.
		DownloadParams tempEntity = null;
		Logger.debug("isTaskExist:" + id);
		for (int i = 0; i < DownloadService.waitingTasks.size(); i++) {
			tempEntity = DownloadService.waitingTasks.get(i);
			if (tempEntity.getEntity().id.equals(id)) {
				Logger.debug("任务在等待队列中 ");
				return tempEntity;
			}

		}

		for (int i = 0; i < DownloadService.pausedTasks.size(); i++) {
			tempEntity = DownloadService.pausedTasks.get(i);
			if (tempEntity.getEntity().id.equals(id)) {
				Logger.debug("任务在暂停队列中 ");
				return tempEntity;
			}

		}

		for (int i = 0; i < DownloadService.downloadingTasks.size(); i++) {
			tempEntity = DownloadService.downloadingTasks.get(i);
			if (tempEntity.getEntity().id.equals(id)) {
				Logger.debug("任务在下载队列中 ");
				return tempEntity;
			}
		}
		return null;
	}

	public void removePaused(DownloadParams downInfo) {
		if (downInfo != null && DownloadService.pausedTasks.contains(downInfo)) {
			DownloadService.pausedTasks.remove(downInfo);
		}
	}

	public DownloadParams findPaused(String downloadId) {
		DownloadParams downloadingEntity = null;
		for (int i = 0; i < DownloadService.pausedTasks.size(); i++) {
			downloadingEntity = DownloadService.pausedTasks.get(i);
			if (downloadingEntity.getEntity().id.equals(downloadId)) {
				return downloadingEntity;
			}
		}
		return null;
	}

	/**
	 * These return the service's live lists, so any change a caller makes alters the shared queue
	 * state.
	 */
	public ArrayList<DownloadParams> getWaitingQueue() {
		return DownloadService.waitingTasks;
	}

	public ArrayList<DownloadParams> getDownloadingQueue() {
		return DownloadService.downloadingTasks;
	}

	public ArrayList<DownloadParams> getPausedQueue() {
		return DownloadService.pausedTasks;
	}

	/**
	 * 删除一个任务
	 */
	public void removeTask(String downloadId) {
		// Removes the id from all three lists, because a task may appear in any of them.
		Logger.debug("从下载队列中移除");
		removeFromQueue(downloadId, DownloadService.downloadingTasks);
		Logger.debug("从等待下载队列中移除");
		removeFromQueue(downloadId, DownloadService.waitingTasks);
		Logger.debug("从暂停下载队列中移除");
		removeFromQueue(downloadId, DownloadService.pausedTasks);
	}
}

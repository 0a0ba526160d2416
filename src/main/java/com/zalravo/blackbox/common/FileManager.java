/*
 * Frees storage for the recorder by deleting video files from the movie folder, together with
 * their TMOVIE and TLOCATION rows and subtitle (srt) companions. Several strategies share one
 * DBHelper and Context: removing files with no matching row, removing a single unsaved file, and
 * removing files until a byte budget is used up. The budget is taken either from free-space
 * figures or from the sizes recorded in the database. Deletions usually go file first, then rows,
 * then the srt file, then a media scan. The size-driven loops (removeFileToRecording,
 * checkFileAmount) instead delete the TMOVIE row first and touch the file only if that row was
 * removed.
 */
package com.zalravo.blackbox.common;

import android.content.Context;

import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.util.FileCopyUtil;
import com.zalravo.blackbox.util.MemoryStatus;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FileManager {
	
	private final YWMLog logger = new YWMLog(FileManager.class);
	
	private DBHelper dbHelper;
	private Context context;
	
	public FileManager(Context context) {
		this.context = context;
		// Each FileManager builds its own DBHelper on the given context, so every method below
		// reads and writes through that one helper.
		this.dbHelper = new DBHelper(context);
	}
	
	/**
	 * recording될 메모리를 체크하여 디비에 없는 비디오 파일 삭제
	 * @throws Exception
	 */
	public void removeGarbageFileForRecording() throws Exception {
		// A non-positive value means free space already covers the requirement, or that free space
		// could not be read (-1); either way nothing is deleted.
		long requestMemoryForRocording = getRequestMemoryForRocording();
		
		if(requestMemoryForRocording <= 0) {
			return;
		}
		
		// Candidates are the folder files that Common.getVideoOtherFileList picks out when given
		// every movie row, so rows in TMOVIE are never touched here.
		List<File> videoOtherFileList = Common.getVideoOtherFileList(Common.getMovieFolderPath(this.context), dbHelper.getMovieDataAll());
		
		for(File videoOtherFile : videoOtherFileList) {
			if(requestMemoryForRocording <= 0) {
				break;
			}
			
			if(videoOtherFile.exists()) {
				String filePath = videoOtherFile.getPath();
				// The size is read before delete() because length() of a removed file is 0.
				// Example: a shortfall of 300 MB and files of 200 MB and 150 MB leaves -50 MB
				// after two deletions, so the loop stops.
				long fileSize = videoOtherFile.length();
				
				if(videoOtherFile.delete()) {
					// The srt file is removed only after the video itself was deleted, and only
					// those bytes count against the shortfall.
					Util.deleteSrtFile(videoOtherFile.getPath());
					requestMemoryForRocording = (requestMemoryForRocording - fileSize);
					
					logger.e("removeGarbageFileForRecording filePath : " + filePath);
				}
			}
		}
	}
	
	/**
	 * 디비에 없는 모든 비디오 파일 삭제
	 * @throws Exception
	 */
	public void removeGarbageFileAll() throws Exception {
		// Same candidate list as above but without a size budget, so every listed file that still
		// exists is deleted.
		List<File> videoOtherFileList = Common.getVideoOtherFileList(Common.getMovieFolderPath(this.context), dbHelper.getMovieDataAll());
		
		for (File videoOtherFile : videoOtherFileList) {
			if(videoOtherFile.exists()) {
				String filePath = videoOtherFile.getPath();
				long fileSize = videoOtherFile.length();
				
				if(videoOtherFile.delete()) {
					Util.deleteSrtFile(filePath);
					
					logger.e("removeGarbageFileAll filePath : " + filePath);
				}
			}
		}
	}
	
	/**
	 * 오래된 파일(보호 및 저장 아닌) 1개 삭제, 디비에 없는 파일은 만나는 대로 삭제
	 * @throws Exception 
	 */
	public void removeOldestFileOne() throws Exception {
		List<File> videoFileList = Common.getVideoFileList(Common.getMovieFolderPath(this.context));
		// With fewer than two video files nothing is deleted, so the last remaining file is never
		// removed by this method.
		if(videoFileList.size() < 2) {
			return;
		}
		
		boolean isMakeRoom = false;
		for (File file : videoFileList) {
			if(file == null || !file.exists()) {
				continue;
			}
			
			// The row lookup is by full path; a null result means the file has no TMOVIE row.
			MovieData movieData = dbHelper.getMovieDataByFileName(file.getPath());
			
			String filePath = file.getPath();
			long fileSize = file.length();
			
			if(movieData != null) {
				// Rows flagged isSave == 1 are skipped and their files kept.
				if(movieData.getIsSave() == 1){
					continue;
				}
				
				if(file.delete()){
					// Only deleting a file that has a row sets isMakeRoom. Files without rows are
					// deleted as the loop meets them, and the loop continues until one tracked
					// file is gone or the list ends.
					isMakeRoom = true;
					dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
					// Location rows are linked to the movie by its start time, not by IDX.
					dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
					Util.deleteSrtFile(filePath);
					Common.scanMovieFile(context, file);
					
					logger.e("removeOldestFileOne length : " + filePath);
				}
			}else{
				if(file.delete()){
					Util.deleteSrtFile(filePath);
					Common.scanMovieFile(context, file);
					
					logger.e("removeOldestFileOne length : " + filePath);
				}
			}

			if(isMakeRoom){
				break;
			}
		}
	}
	
	public void removeFileToRecording() throws Exception{
		// The target is the size of one recording interval plus 5%. Example: 100,000,000 bytes
		// gives reqDelSize 105,000,000.
		long volumeCapacity = Common.getRecordingFileSizeForRecordInterval(this.context);
		if(volumeCapacity > 0){
			long reqDelSize = volumeCapacity + (volumeCapacity/20);
			logger.e("reqDelSize------->" + reqDelSize);

			// Rows are walked in the order getMovieDataAll_ASC returns. Unlike
			// removeOldestFileOne, the isSave flag is not checked here.
			List<MovieData> movieDataList = dbHelper.getMovieDataAll_ASC();
			if(movieDataList == null || movieDataList.size() <= 0){
				return;
			}
			
			for (MovieData movieData : movieDataList) {
				if(reqDelSize <= 0) {
					break;
				}
				
				// The row is deleted first; the file is handled only if that delete removed at
				// least one row.
				int deleteCount = dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
				if(deleteCount > 0){
					dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
			        
			    	File file = new File(movieData.getFilename());
			    	if(file.exists()) {
			    		long fileSize = file.length();
			    		
				        // The size is subtracted before delete(), so the budget shrinks even if
				        // the delete fails.
				        reqDelSize = (reqDelSize - fileSize);
				        
				        if(file.delete()){
				        	Common.scanMovieFile(context, file);
				        	Util.deleteSrtFile(file.getPath());
				        	
				        	logger.e("removeFileToRecording fileSize : " + fileSize);
				        }
			    	}
				}
			}
		}
	}
	
	private long getRequestMemoryForRocording() {
		// Returns the bytes still missing for recording: the required minimum plus a fixed
		// constant, minus available space. Returns -1 unchanged when available space is
		// unreadable.
		long requestMinMemoryForRecording = 0;
		long availableMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
		if(availableMemory == -1) {
			return -1;
		}
		
		requestMinMemoryForRecording = Common.getRequestMinMemoryForRecording(this.context) + 751619276L - availableMemory;
		return requestMinMemoryForRecording;
	}
	
	public void checkFileAmount(long lastMovieFileSize) {
		// 최대 폴더 사이즈 (MB)
		long maxFileSizeFromSetting = RecordPreferences.getMaxFileAmount(context);
		
		// The setting is in MB. Example: 500 becomes 524,288,000 bytes.
		long maxFolderSize = maxFileSizeFromSetting * 1024 * 1024;
		
		Map<String, String> selOneValues = dbHelper.selectOne("select sum(filesize) as total_filesize from TMOVIE");
		if(selOneValues == null){
			return;
		}
		
		// The total of the filesize column, with 0 passed to UaTools.getValue as the fallback,
		// plus the size of the newest file not yet counted.
		long currentFolderAmount = UaTools.getValue(selOneValues.get("total_filesize"), 0);
		currentFolderAmount += lastMovieFileSize;
		logger.d("[" + currentFolderAmount + "] is currentFolderAmount");
		
		// 현재 폴더 사이즈에서 최대 폴더 사이즈를 뺀 값
		long reqDelSize = (currentFolderAmount - maxFolderSize);
		logger.d("reqDelSize-->" + reqDelSize);
		
		if(reqDelSize > 0){
			List<MovieData> movieDataList = dbHelper.getMovieDataAll_ASC();
			if(movieDataList == null || movieDataList.size() <= 0){
				return;
			}
			
			for (MovieData movieData : movieDataList) {
				if(reqDelSize <= 0){
					break;
				}
				
				// Uses the size stored in the row rather than the file's length, so the budget
				// matches the summed column.
				long fileSize = movieData.getFilesize();
				String filePath = movieData.getFilename();

				File file = new File(filePath);
				int deleteCount = dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
				if(deleteCount > 0){
					deleteCount = dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
					logger.d("["+deleteCount+"] is deleteCount");
					
					// Subtracted once the row is gone, whether or not the file delete succeeds.
					reqDelSize = (reqDelSize - fileSize);
			        
			        if(file.delete()){
			        	Common.scanMovieFile(context, file);
			        	Util.deleteSrtFile(filePath);
			        }
				}
			}
		}
	}
	
	public void checkTempFileAmount() throws Exception{
		// Trimming of the temp folder is left entirely to FileCopyUtil, with
		// Constants.TEMP_FILE_MAX_SIZE as the limit.
		FileCopyUtil.deleteFileByCapacity(Common.getVideoTempPath(context), Constants.TEMP_FILE_MAX_SIZE);
	}
	
	public void checkMaxFileAmount() throws Exception{
		long overFileSize = Common.getOverFileSize(this.context);
		logger.e("checkMaxFileAmount overFileSize-->" + overFileSize);
		// A negative overage returns here. Zero passes through but is stopped by the <= 0 check in
		// deleteFileByRequestSize.
		if(overFileSize < 0){
			return;
		}
		deleteFileByRequestSize(Common.getMovieFolderPath(this.context), overFileSize);
	}
	
	/**
	 * Walks the folder's video files in list order, skipping saved ones, and deletes until
	 * requireDeleteSize bytes are freed. With fewer than two files nothing is deleted.
	 */
	private void deleteFileByRequestSize(String folderPath, long requireDeleteSize){
		if(requireDeleteSize <= 0){
			return;
		}
		
		List<File> videoFileList = Common.getVideoFileList(folderPath);
		if(videoFileList.size() < 2) {
			return;
		}
		
		for (File file : videoFileList) {
	    	if(requireDeleteSize <= 0){
	    		break;
	    	}
	            
	        if(file == null || !file.exists()) {
	        	continue;
	        }
	        
	        // Captured before delete(); it is reset to 0 below when a delete fails, so only freed
	        // bytes reduce the budget.
	        long length = file.length();
	        
	        MovieData movieData = dbHelper.getMovieDataByFileName(file.getPath());
	        
	        String filePath = file.getPath();
	        
	        if(movieData != null) {
	            if(movieData.getIsSave() == 1) {
	            	continue;
	            }
	            
	            if(file.delete()){
	            	// Rows are removed only after the file delete succeeded; files with no row are
	            	// simply deleted.
	            	dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
		        	dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
	            }else{
	            	length = 0;
	            }
	        }else{
	            if(!file.delete()){
	            	length = 0;
	            }
	        }
	        logger.e("deleteFileByRequestSize length : " + length);
	        // Covers both tracked and untracked files, so either kind counts toward the requested
	        // size.
	        if(length > 0) {
	        	Util.deleteSrtFile(filePath);
	        	Common.scanMovieFile(context, file);
	        	
	        	requireDeleteSize = (requireDeleteSize - length);
	        }
		}
	}
	
	/**
	 * Removes rows whose file is missing, is not a regular file, or is under 1000 bytes, along
	 * with any such file and its srt. The isSave flag is not checked.
	 */
	public void removeNotExistFile(){
		List<MovieData> movieDataList = dbHelper.getMovieDataAll_ASC();
		if(movieDataList == null || movieDataList.size() <= 0){
			return;
		}
		
		for (MovieData movieData : movieDataList) {
	        File file = new File(movieData.getFilename());
	        
	        if(!file.isFile() || !file.exists() || file.length() < 1000) {
				dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
				dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
				file.delete();
				Util.deleteSrtFile(movieData.getFilename());
	        }
		}
	}
	
	/**
	 * Converts both sizes to GiB by dividing by 1024 three times. Example: 34,359,738,368 bytes
	 * becomes 32.0. If either size read returns -1, the error flag is set and no sizes are stored.
	 */
	@SuppressWarnings("unused")
	private MemoryVo getMemoryInfo() {
		MemoryVo memoryInfo = new MemoryVo();
		
		long totalMemory = MemoryStatus.getTotalExternalMemorySize(Constants.getRootPath());
		long availableMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
			
		if(totalMemory == -1 || availableMemory == -1) {
			memoryInfo.setExistError(true);
		} else {
			double totalMemorySize = (double)Double.parseDouble(String.valueOf(totalMemory)) / 1024.0 / 1024.0 / 1024.0;
			double availableMemorySize = (double)Double.parseDouble(String.valueOf(availableMemory)) / 1024.0 / 1024.0 / 1024.0;
			
			memoryInfo.setTotalMemory(totalMemorySize * 100.0 / 100.0);
			memoryInfo.setAvailableMemory(availableMemorySize * 100.0 / 100.0);
		}
		
		return memoryInfo;
	}
	
	
}

/*
 * Frees storage for the recorder by deleting recordings and their database rows. Deletions go
 * through RecordingUtils.deleteFile and FileUtils2.deleteRelatedFiles, and for a registered
 * recording the TMOVIE row by IDX and the TLOCATION rows sharing its start time are removed too.
 * The listRecordedFiles paths skip movies whose isSave is 1, while freeSpaceForRecording and
 * removeInvalidMovies load only unsaved movies. Byte targets come from RecordingUtils limits or
 * computeRecordableSpace, and the targeted loops stop once the target reaches zero or below.
 */
package com.zalravo.blackbox.util;

import android.content.Context;

import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.util2.FileUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.util2.StorageUtils;
import com.zalravo.blackbox.vo.MovieData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class MovieFileCleaner {
  // 공용
  private final Logger log = new Logger(MovieFileCleaner.class);
  private Context context = null;

  // 생성자
  public MovieFileCleaner(Context context) {
    this.context = context;
    movieDatabase = new BlackboxDatabase(context);
  }

  /**
   * A negative value from getSizeOverBuffer means nothing is deleted. Otherwise that value is
   * passed on as the number of bytes to delete from the recording directory.
   */
  public void enforceMaxFileAmount() throws IOException, IllegalAccessException, InvocationTargetException {
    long filesize = RecordingUtils.getSizeOverBuffer(context);
    log.error("checkMaxFileAmount overFileSize-->"+filesize);
    if (filesize < 0) {
      return;
    }
    final String dirPath = RecordingUtils.getRecordingDirectory(context);
    deleteOldestFilesBySize(dirPath, filesize);
  }

  /**
   * Hands the temporary directory to FileUtils.trimDirectory with StorageConfig.maxFileSize as the
   * limit.
   */
  public void trimToMaxFileSize() {
    final String dirPath = RecordingUtils.getTempDirectory(context);
    FileUtils.trimDirectory(dirPath, StorageConfig.maxFileSize);
  }

  private BlackboxDatabase movieDatabase = null;

  // 공용 : 영상 저장 가능 공간 확보함.
  public void freeSpaceForRecording() throws IOException, IllegalAccessException, InvocationTargetException {
    // Deletes unsaved movies in the order getUnsavedMovies returns them until the target is
    // covered; a zero or negative limit means nothing is deleted.
    long reqDelSize = 0;                                        // 삭제 필요 용량.

    long small_space = RecordingUtils.getStorageLimitBytes(context);
    if (small_space <= 0) {
      return;
    }
    // The target is 5% above the limit, e.g. a limit of 2,000,000,000 bytes gives 2,100,000,000.
    reqDelSize = small_space + (small_space / 20);
    log.error("reqDelSize------->"+reqDelSize);
    List<MovieData> movies = movieDatabase.getUnsavedMovies();
    // 데이터 삭제
    if (movies != null) {
      if (movies.size() > 0) {
        for (MovieData item : movies) {
          if (reqDelSize <= 0) {
            break;
          }
          // DB 삭제 성공 시
          if (movieDatabase.deleteByColumn("TMOVIE", "IDX", item.getIdx()) > 0) {
            // GPS 데이터 삭제
            movieDatabase.deleteByColumn("TLOCATION", "STARTTIME", item.getStarttime());
            // The rows are already gone at this point, and the size is subtracted before
            // deleteFile, so a file that fails to delete still counts toward the target; a missing
            // file frees nothing and leaves the target unchanged.
            File file = new File(item.getFilename());
            long fileSize = 0;

            if (file.exists()) {
              fileSize += file.length();
              reqDelSize -= fileSize;
              if (RecordingUtils.deleteFile(context, file)) {
              FileUtils2.deleteRelatedFiles(context, file.getPath());
                RecordingUtils.notifyVideoRemoved(context, file);
              log.error("removeFileToRecording fileSize : " + fileSize);
              }
            }
          }
        }
      }
    }
  }

  @SuppressWarnings("unused")
  public void removeGarbageFiles() throws IOException, IllegalAccessException, InvocationTargetException {
    // Deletes, with no size target, every file in the recording directory that
    // listUnregisteredFiles reports as absent from the full movie list.
    final String dirPath = RecordingUtils.getRecordingDirectory(context);
    final List<MovieData> movies = movieDatabase.getMovies();
    final List<File> unregisteredFiles = RecordingUtils.listUnregisteredFiles(dirPath, movies);

    for (File file : unregisteredFiles) {
      if (file.exists()) {
        final String filePath = file.getPath();
        long fileSize = file.length();
        log.error("removeGarbageFileAll filePath : " + filePath);
        if (RecordingUtils.deleteFile(context, file)) {
          FileUtils2.deleteRelatedFiles(context, file.getPath());
          log.error("removeGarbageFileAll filePath deleted");
        }
      }
    }
  }

  // 영상 저장 가능 시 : 가비지 처리 함수
  public void removeGarbageForRecording() throws IOException, IllegalAccessException, InvocationTargetException {
    // computeRecordableSpace gives -1 when free space is unknown and zero or less when enough is
    // free; both end the method here.
    long reqDelSpace = computeRecordableSpace();
    if (reqDelSpace <= 0) {
      return;
    }

    final String dirPath = RecordingUtils.getRecordingDirectory(context);
    final List<MovieData> movies = movieDatabase.getMovies();
    final List<File> unregisteredFiles = RecordingUtils.listUnregisteredFiles(dirPath, movies);

    // Only unregistered files are deleted and only successful deletions lower the target, so a
    // file that cannot be deleted is passed over.
    for (File file : unregisteredFiles) {
      if (reqDelSpace <= 0) {
        break;
      }
      if (file.exists()) {
        final String filePath = file.getPath();
        final long fileSize = file.length();
        if (RecordingUtils.deleteFile(context, file)) {
          FileUtils2.deleteRelatedFiles(context, file.getPath());
          reqDelSpace -= fileSize;
          log.error("removeGarbageFileForRecording filePath : " + filePath);
        }
      }
    }
  }

  @SuppressWarnings("unused")
  public void removeOldestFile() throws IOException, IllegalAccessException, InvocationTargetException {
    // Removes the first deletable registered recording in listRecordedFiles order and stops; with
    // fewer than two files nothing happens, so a single recording is kept. Saved recordings are
    // skipped, and unregistered files met on the way are deleted without stopping the loop, so one
    // call can remove several of them.
    final String dirPath = RecordingUtils.getRecordingDirectory(context);
    final List<File> recordedFiles = RecordingUtils.listRecordedFiles(dirPath);

    if (recordedFiles.size() < 2) {
      return;
    }

    for (File file : recordedFiles) {
      if (file == null || !file.exists()) {
        continue;
      }

      final MovieData movie = movieDatabase.getMovieByFilename(file.getPath());
      final String filePath = file.getPath();
      final long fileSize = file.length();
      if (movie != null) {
        // SAVE RECORD
        if (movie.getIsSave() == 1) {
          continue;
        }
        if (RecordingUtils.deleteFile(context, file)) {
          FileUtils2.deleteRelatedFiles(context, file.getPath());
          movieDatabase.deleteByColumn("TMOVIE", "IDX", movie.getIdx());
          // GPS 데이터 삭제
          movieDatabase.deleteByColumn("TLOCATION", "STARTTIME", movie.getStarttime());

          RecordingUtils.notifyVideoRemoved(context, file);
          log.error("removeOldestFileOne length : " + filePath);
          break;
        }
      }
      // DB 에 기록되지 않은 파일을 삭제
      else {
        if (RecordingUtils.deleteFile(context, file)) {
          FileUtils2.deleteRelatedFiles(context, file.getPath());
          RecordingUtils.notifyVideoRemoved(context, file);
          log.error("removeOldestFileOne length : " + filePath);
        }
      }
    }
  }

  // 저장 가능 용량 계산 함수
  private long computeRecordableSpace() {
    // A -1 from getAvailableSpace means the free space could not be read and is passed on
    // unchanged.
    long amiSpace = StorageUtils.getAvailableSpace(StorageConfig.getBaseDir());
    if (amiSpace == -1L) {
      return -1L;
    }

    long largeSpace = RecordingUtils.getStorageReserveBytes(context);
    // The reserve plus the fixed 1825361100 bytes, minus free space: a reserve of 1,000,000,000
    // with 2,500,000,000 free gives 325,361,100 bytes to delete, and more free space than that sum
    // gives zero or less.
    long reqDelSpace = largeSpace + 1825361100L - amiSpace;

    return reqDelSpace;
  }

  @SuppressWarnings("unused")
  private void deleteOldestFilesBySize(String recordFilePath, long size) throws IOException, IllegalAccessException, InvocationTargetException {
    // A zero or negative size ends the method, as does a directory with fewer than two recordings,
    // so a single recording is never removed here.
    if (size <= 0) {
      return;
    }
    final List<File> recordedFiles = RecordingUtils.listRecordedFiles(recordFilePath);

    if (recordedFiles.size() < 2) {
      return;
    }

    for (File file : recordedFiles) {
      if (size <= 0) {
        break;
      }
      if (file != null && file.exists()) {
        long fileSize = file.length();
        final MovieData movie = movieDatabase.getMovieByFilename(file.getPath());
        final String filePath = file.getPath();
        if (movie != null) {
          // SAVE RECORD
          if (movie.getIsSave() == 1) {
            continue;
          }
          // Here the rows are removed only after the file is deleted, unlike
          // freeSpaceForRecording.
          if (RecordingUtils.deleteFile(context, file)) {
            movieDatabase.deleteByColumn("TMOVIE", "IDX", movie.getIdx());
            movieDatabase.deleteByColumn("TLOCATION", "STARTTIME", movie.getStarttime());
          } else {
            // A failed delete zeroes fileSize, which keeps the file out of the cleanup and the
            // size count below.
            fileSize = 0;
          }
        }
        // DB 에 기록되지 않은 파일을 삭제
        else {
          if (RecordingUtils.deleteFile(context, file)) {
          } else {
            fileSize = 0;
          }
        }
        // Only positive sizes pass, so a deleted empty file gets no related-file cleanup or media
        // notification and does not lower size.
        if (fileSize > 0) {
          FileUtils2.deleteRelatedFiles(context, filePath);
          RecordingUtils.notifyVideoRemoved(context, file);
          size -= fileSize;
        }
      }
    }
  }
  @SuppressWarnings("unused")
  public void removeInvalidMovies() throws IOException, IllegalAccessException, InvocationTargetException {
    // Treats an unsaved movie as invalid when its path is not a regular file, is missing or holds
    // under 1000 bytes; its rows are deleted first and stay deleted whether or not the file delete
    // succeeds.
    List<MovieData> movies = movieDatabase.getUnsavedMovies();
    // 데이터 삭제
    if (movies != null) {
      if (movies.size() > 0) {
        for (MovieData item : movies) {
          File file = new File(item.getFilename());
          if (!file.isFile() || !file.exists() || file.length() < 1000) {
            movieDatabase.deleteByColumn("TMOVIE", "IDX", item.getIdx());
            // GPS 데이터 삭제
            movieDatabase.deleteByColumn("TLOCATION", "STARTTIME", item.getStarttime());
             if (RecordingUtils.deleteFile(context, file)) {
              FileUtils2.deleteRelatedFiles(context, file.getPath());
            }
          }
        }
      }
    }
  }
}

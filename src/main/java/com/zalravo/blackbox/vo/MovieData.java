package com.zalravo.blackbox.vo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One TMOVIE row: a recorded clip with its times, type, save flag, address and YouTube upload
 * state. Parcelled between the history screens and the upload service.
 */
public class MovieData implements Parcelable, Cloneable
{
	private long idx;
	private String filename;
	private long starttime;
	private long endtime;
	private long filesize;
	private int type; // 1 general, 2 accident, 3 archive, 9 report
	private int isSave;
	private String address;
	private int orientation;
	private long recordingTime;
	private String subTitle;
	private String youtubeVideoId;
	private long youtubeUploadTime;
	private int youtubeUploadFailCount;
	private String videoSize; // RESOLUTION column, "WxH"
	private long _id; // MediaStore id
	private String _path;
	private String encoded_subtitle_path;
	private int pictureCount;
	private String title;
	private boolean isSelected;
	private int sectionId;
	private boolean forceUpload;
	private Uri uri; // MediaStore content Uri of the saved clip
	private String filter; // GL filter the recording was encoded with, null for none
	// Thumbnails made after saving; not parcelled.
	private Bitmap bitmap;
	private Bitmap largeIcon;

	public MovieData()
	{
	}

	public MovieData(long idx, String filename, long starttime, long endtime, long filesize, int type, int orientation,
			long recordingTime, String videoSize)
	{
		this.idx = idx;
		this.filename = filename;
		this.starttime = starttime;
		this.endtime = endtime;
		this.filesize = filesize;
		this.type = type;
		this.orientation = orientation;
		this.recordingTime = recordingTime;
		this.videoSize = videoSize;
	}

	/**
	 * The recorder's form: type comes before filesize, and the GL filter name follows the size.
	 */
	public MovieData(long idx, String filename, long starttime, long endtime, int type, long filesize, int orientation,
			long recordingTime, String videoSize, String filter)
	{
		this(idx, filename, starttime, endtime, filesize, type, orientation, recordingTime, videoSize);
		this.filter = filter;
	}

	protected MovieData(Parcel in)
	{
		idx = in.readLong();
		filename = in.readString();
		starttime = in.readLong();
		endtime = in.readLong();
		filesize = in.readLong();
		type = in.readInt();
		isSave = in.readInt();
		address = in.readString();
		orientation = in.readInt();
		recordingTime = in.readLong();
		subTitle = in.readString();
		youtubeVideoId = in.readString();
		youtubeUploadTime = in.readLong();
		youtubeUploadFailCount = in.readInt();
		videoSize = in.readString();
		_id = in.readLong();
		_path = in.readString();
		encoded_subtitle_path = in.readString();
		pictureCount = in.readInt();
		title = in.readString();
		isSelected = in.readInt() == 1;
		sectionId = in.readInt();
		forceUpload = in.readInt() == 1;
		uri = in.readParcelable(Uri.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(idx);
		dest.writeString(filename);
		dest.writeLong(starttime);
		dest.writeLong(endtime);
		dest.writeLong(filesize);
		dest.writeInt(type);
		dest.writeInt(isSave);
		dest.writeString(address);
		dest.writeInt(orientation);
		dest.writeLong(recordingTime);
		dest.writeString(subTitle);
		dest.writeString(youtubeVideoId);
		dest.writeLong(youtubeUploadTime);
		dest.writeInt(youtubeUploadFailCount);
		dest.writeString(videoSize);
		dest.writeLong(_id);
		dest.writeString(_path);
		dest.writeString(encoded_subtitle_path);
		dest.writeInt(pictureCount);
		dest.writeString(title);
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeInt(sectionId);
		dest.writeInt(forceUpload ? 1 : 0);
		dest.writeParcelable(uri, flags);
	}

	/**
	 * A copy of the recording's fields for the save task, so that the next recording can replace
	 * this object while the save runs. The thumbnails are not copied.
	 */
	public MovieData cloneRecordingFile()
	{
		MovieData copy = new MovieData(idx, filename, starttime, endtime, filesize, type, orientation, recordingTime, videoSize);
		copy.isSave = isSave;
		copy.address = address;
		copy.subTitle = subTitle;
		copy.youtubeVideoId = youtubeVideoId;
		copy.youtubeUploadTime = youtubeUploadTime;
		copy.youtubeUploadFailCount = youtubeUploadFailCount;
		copy._id = _id;
		copy._path = _path;
		copy.encoded_subtitle_path = encoded_subtitle_path;
		copy.pictureCount = pictureCount;
		copy.title = title;
		copy.sectionId = sectionId;
		copy.forceUpload = forceUpload;
		copy.uri = uri;
		copy.filter = filter;
		return copy;
	}

	/**
	 * A field-by-field copy; the thumbnails are shared with this object.
	 */
	@Override
	public MovieData clone()
	{
		try
		{
			return (MovieData) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<MovieData> CREATOR = new Parcelable.Creator<MovieData>()
	{
		@Override
		public MovieData createFromParcel(Parcel in)
		{
			return new MovieData(in);
		}

		@Override
		public MovieData[] newArray(int size)
		{
			return new MovieData[size];
		}
	};

	public long getIdx() { return idx; }
	public void setIdx(long idx) { this.idx = idx; }

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }

	public long getStarttime() { return starttime; }
	public void setStarttime(long starttime) { this.starttime = starttime; }

	public long getEndtime() { return endtime; }
	public void setEndtime(long endtime) { this.endtime = endtime; }

	public long getFilesize() { return filesize; }
	public void setFilesize(long filesize) { this.filesize = filesize; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public int getIsSave() { return isSave; }
	public void setIsSave(int isSave) { this.isSave = isSave; }

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	public int getOrientation() { return orientation; }
	public void setOrientation(int orientation) { this.orientation = orientation; }

	public long getRecordingTime() { return recordingTime; }
	public void setRecordingTime(long recordingTime) { this.recordingTime = recordingTime; }

	public String getSubTitle() { return subTitle; }
	public void setSubTitle(String subTitle) { this.subTitle = subTitle; }

	public String getYoutubeVideoId() { return youtubeVideoId; }
	public void setYoutubeVideoId(String youtubeVideoId) { this.youtubeVideoId = youtubeVideoId; }

	public long getYoutubeUploadTime() { return youtubeUploadTime; }
	public void setYoutubeUploadTime(long youtubeUploadTime) { this.youtubeUploadTime = youtubeUploadTime; }

	public int getYoutubeUploadFailCount() { return youtubeUploadFailCount; }
	public void setYoutubeUploadFailCount(int youtubeUploadFailCount) { this.youtubeUploadFailCount = youtubeUploadFailCount; }

	public String getVideoSize() { return videoSize; }
	public void setVideoSize(String videoSize) { this.videoSize = videoSize; }

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }

	public String get_path() { return _path; }
	public void set_path(String _path) { this._path = _path; }

	public String getEncoded_subtitle_path() { return encoded_subtitle_path; }
	public void setEncoded_subtitle_path(String encoded_subtitle_path) { this.encoded_subtitle_path = encoded_subtitle_path; }

	public int getPictureCount() { return pictureCount; }
	public void setPictureCount(int pictureCount) { this.pictureCount = pictureCount; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public boolean isSelected() { return isSelected; }
	public void setSelected(boolean isSelected) { this.isSelected = isSelected; }

	public int getSectionId() { return sectionId; }
	public void setSectionId(int sectionId) { this.sectionId = sectionId; }

	public boolean isForceUpload() { return forceUpload; }
	public void setForceUpload(boolean forceUpload) { this.forceUpload = forceUpload; }

	public Uri getUri() { return uri; }
	public void setUri(Uri uri) { this.uri = uri; }

	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

	public Bitmap getLargeIcon() { return largeIcon; }
	public void setLargeIcon(Bitmap largeIcon) { this.largeIcon = largeIcon; }
}

package com.galvolia.views.recodeview;

import android.media.MediaRecorder;

import com.galvolia.utils.SDCardUtils;

import java.io.IOException;

/**
 *   音频录制器
 *   
 */
public class AudioRecorder {

	// 采样率（必须设置成8KHZ）
	private static int SAMPLE_RATE_IN_HZ = 8000;
	// 生成的文件
	String path;
	final MediaRecorder recorder = new MediaRecorder();

	public AudioRecorder() {
	}

	/**
	 * 开始录音
	 * @param fileName
	 * @throws IOException
	 */
	public void start(String fileName) throws IOException {
		if (!SDCardUtils.ifExistCard()) {
			throw new IOException("NO CARD");
		} else {
			// The output path is kept in the field so the file location is known after recording.
			path = SDCardUtils.getVoiceFileFullName(fileName);
			// MediaRecorder requires this order: source, then format, then encoder and rate, then
			// output file, then prepare, then start. Moving a step raises IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置成AMR_NB格式
			recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);// 设置采样率
			recorder.setOutputFile(path);// 将录音的结果保存到这个位置
			recorder.prepare();// 准备录音
			recorder.start();//开始录音
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (recorder != null) {
			try {
				// stop() then release() frees the recorder for good, so one AudioRecorder records
				// only once. Errors such as stopping too early are swallowed, and the recorder is
				// released all the same.
				recorder.stop();
				recorder.release();
			} catch (Exception e) {
				System.out.println("停止失败");
				recorder.release();
			}
		}

	}

	/**
	 * 获取当前的最大振幅，出错时返回0
	 * @return
	 */
	public double getAmplitude() {
		if (recorder != null) {
			try {
				// Returns the peak amplitude since the previous call; any failure reads as 0.
				return (recorder.getMaxAmplitude());
			} catch (Exception e) {
				return (0);
			}
		} else {
			return (0);
		}
	}

	/**
	 * 取消录音
	 */
	public void cancle() {
		// reset() before release() drops a recording in progress without calling stop().
		recorder.reset();
		recorder.release();
	}

}

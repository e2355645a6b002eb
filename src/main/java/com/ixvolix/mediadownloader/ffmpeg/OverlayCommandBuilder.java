package com.ixvolix.mediadownloader.ffmpeg;

public class OverlayCommandBuilder {
    public static String[] buildOverlayCommand(String videoFile, String overlayImageFile, String outputFile, int sourceBitrate,int positionX, int positionY) {

        // For example, a source bitrate of 720 gives 1440, which is used for -b:v, -bufsize and -maxrate.
        int bitRate = sourceBitrate*2;

        String cmd = String.format("ffmpeg -i %s -i %s -b:v %d -bufsize %d -maxrate %d -filter_complex overlay=%s:%s -acodec copy %s", videoFile, overlayImageFile,bitRate,bitRate,bitRate,positionX,positionY,outputFile);
        System.out.println("视频的cmd： "+cmd);
        // Each path is one argument, so paths may contain spaces.
        return new String[]{"ffmpeg", "-i", videoFile, "-i", overlayImageFile, "-b:v", String.valueOf(bitRate), "-bufsize", String.valueOf(bitRate),
                "-maxrate", String.valueOf(bitRate), "-filter_complex", "overlay=" + positionX + ":" + positionY, "-acodec", "copy", outputFile};
    }
}

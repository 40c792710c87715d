package com.pribeza.beat;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** The service that fetches the expansion file; BeatShellActivity starts it and connects to it. */
public class BeatDownloaderService extends DownloaderService {
}

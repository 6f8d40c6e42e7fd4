// Stand-in for isoparser's TrackMetaData (obfuscated name f); hands on to com.googlecode.mp4parser.authoring.
package com.e.a.a;

import com.googlecode.mp4parser.authoring.TrackMetaData;

/**
 * A track's metadata; i_2 is its track id.
 */
public final class f extends TrackMetaData {
    public long i_2;

    /** A copy of the metadata. */
    public f(TrackMetaData metaData) {
        setLanguage(metaData.getLanguage());
        setTimescale(metaData.getTimescale());
        setModificationTime(metaData.getModificationTime());
        setCreationTime(metaData.getCreationTime());
        setMatrix(metaData.getMatrix());
        setWidth(metaData.getWidth());
        setHeight(metaData.getHeight());
        setVolume(metaData.getVolume());
        setGroup(metaData.getGroup());
        setLayer(metaData.getLayer());
        i_2 = metaData.getTrackId();
    }

    @Override
    public long getTrackId() {
        return i_2;
    }

    @Override
    public void setTrackId(long trackId) {
        i_2 = trackId;
    }
}

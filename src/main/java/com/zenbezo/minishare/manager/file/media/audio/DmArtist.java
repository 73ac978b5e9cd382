/*
 * Groups audio items under one artist: it holds the name, the id, a list of DmAudio and a set of
 * audio ids, with the list and set both starting empty.
 */
package com.zenbezo.minishare.manager.file.media.audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class DmArtist implements Serializable {
    
    public String name;
    public long id;
    public ArrayList<DmAudio> audios;
    public HashSet<Long> audioIds;

    public DmArtist(String artistName, long artistId){
        name = artistName;
        id = artistId;
        audioIds = new HashSet<>();
        audios = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            // Equality is by id alone and only between objects of exactly DmArtist, so subclasses
            // never match, and neither do artists with the same name but other ids.
            if (obj.getClass() == DmArtist.class) {
                return this.id != ((DmArtist) obj).id ? false : true;
            }
        }
        return false;
    }
}

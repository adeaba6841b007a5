package androidx.base;

/** One programme of a channel's guide (EPG): its title and its start and end times of day ("HH:mm"). */
public class EpgProgram {
    public String title;
    public String start;
    public String end;

    public EpgProgram(String title, String start, String end) {
        this.title = title;
        this.start = start;
        this.end = end;
    }
}

package app.holder;

public interface RequestSender {
}

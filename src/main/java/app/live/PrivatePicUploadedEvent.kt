package app.live

/** EventBus event: a private picture finished uploading. */
class PrivatePicUploadedEvent

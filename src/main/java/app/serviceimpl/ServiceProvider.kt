package app.serviceimpl

import app.serviceapi.ServiceProviderInterface

/** The app's one provider of [ServiceProviderInterface], as ClearAuthDialogListenerAlt.loadServices lists it. */
class ServiceProvider : ServiceProviderInterface

// Gets a device token, enables push, and prints each push that arrives.
var CloudPush = require('ti.cloudpush');

CloudPush.retrieveDeviceToken({
	success: function (e) {
		print('device token: ' + e.deviceToken);
		CloudPush.enabled = true;
		print('enabled: ' + CloudPush.enabled);
	},
	error: function (e) {
		print('no device token: ' + e.error);
	}
});

CloudPush.addEventListener('callback', function (e) {
	print('push: ' + e.payload);
});

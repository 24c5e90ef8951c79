package com.elmeren.regnum_war_status;

parcelable Realm;

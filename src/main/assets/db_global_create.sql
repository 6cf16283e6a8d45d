-- global.db, version 3 (GlobalDbService). Table and column names follow the model classes.
CREATE TABLE [Ad] ([aid] BIGINT NOT NULL DEFAULT 0,[image] VARCHAR(300),[title] NVARCHAR(100),[orderNo] INT NOT NULL DEFAULT 0,[url] VARCHAR(300),[type] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_ad_aid] ON [Ad] ([aid]);
CREATE TABLE [DiscoverService] ([aid] BIGINT NOT NULL DEFAULT 0,[image] VARCHAR(300),[title] NVARCHAR(100),[orderNo] INT NOT NULL DEFAULT 0,[url] VARCHAR(300),[type] INT NOT NULL DEFAULT 0,[isNew] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_discoverservice_aid] ON [DiscoverService] ([aid]);
CREATE TABLE [Banner] ([bid] BIGINT NOT NULL DEFAULT 0,[uri] VARCHAR(300),[image] VARCHAR(300));
CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);
CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL DEFAULT 0,[type] INT NOT NULL DEFAULT 0,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);
CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL DEFAULT 0,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL DEFAULT 0,[groupNum] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);
